package stubs.server;

import static stubs.server.Json.obj;
import static stubs.server.Library.num;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The writable part of the replacement server, kept in memory: the Q&A service (comment.* hosts,
 * /commentDataForBaike.do: thread and reply lists, posts and replies) and a plain sign-in stand-in (passport.*
 * hosts, /mobile/*.do: login, register, user info) that checks no signature.
 */
final class Community {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String ANONYMOUS = "Android手机用户";

    record Post(String uuid, long baike, String pUuid, String nick, String iden, String sid, String time, String content) {
        boolean thread() {
            return "0".equals(pUuid);
        }
    }

    record Account(String email, String md5, String nick, String userId, String userIden) {
    }

    private final Library library;
    private final List<Post> posts = new ArrayList<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** hduser value -> signed-in account */
    private final Map<String, Account> sessions = new HashMap<>();
    private long nextUserId = 1001;

    @SuppressWarnings("unchecked")
    Community(Library library, Map<String, Object> data) {
        this.library = library;
        for (Map<String, Object> c : (List<Map<String, Object>>) data.get("comments")) {
            posts.add(new Post((String) c.get("uuid"), num(c.get("baike")), (String) c.get("pUuid"), (String) c.get("nick"),
                    (String) c.get("iden"), (String) c.get("sid"), (String) c.get("time"), (String) c.get("content")));
        }
        for (Map<String, Object> a : (List<Map<String, Object>>) data.get("accounts")) {
            addAccount(new Account((String) a.get("email"), md5((String) a.get("password")), (String) a.get("nick"),
                    (String) a.get("userId"), (String) a.get("userIden")));
        }
    }

    // ---- Q&A ----

    /**
     * One call of /commentDataForBaike.do. 001 POSTs its posts with plain form values and GETs its lists from a fixed
     * URL that starts "action=...&pCode=011501"; 002 sends everything as GET, its posted content/snick URL-encoded once
     * more, and takes any "msg" in a post answer as success, so a refused GET post has none.
     */
    synchronized Object qa(Map<String, String> p, String hduser, boolean isGet, String rawQuery) {
        String action = p.getOrDefault("action", "");
        long pageNow = num(p.get("pageNow")), pageSize = num(p.get("pageSize"));
        switch (action) {
            case "getCommentDataById": {
                // threads: both clients count pages from 1
                long baike = num(p.get("baikeId"));
                return list(select(x -> x.thread() && x.baike() == baike), pageNow - 1, pageSize, this::item);
            }
            case "getReplyData": {
                // replies: 001 counts pages from 0, 002 from 1
                boolean from001 = rawQuery != null && rawQuery.startsWith("action=getReplyData&pCode=");
                String uuid = p.getOrDefault("uuid", "");
                return list(select(x -> uuid.equals(x.pUuid())), from001 ? pageNow : pageNow - 1, pageSize, this::item);
            }
            case "getCommentDataForQues":
                return list(select(mine(p).and(Post::thread)), 0, -1, this::item);
            case "getCommentDataForReply":
                // a reply is listed under its thread's uuid, so that tapping it opens the thread's replies
                return list(select(mine(p).and(x -> !x.thread())), 0, -1, x -> {
                    Map<String, Object> row = item(x);
                    row.put("uuid", x.pUuid());
                    row.put("replyNum", select(y -> x.pUuid().equals(y.pUuid())).size());
                    return row;
                });
            case "getBaikeInfos":
                return baikeInfos(select(mine(p)));
            case "saveCommentForLoginUser":
                return save(p, hduser, isGet);
            default:
                return obj("flag", false, "status", 0, "recordCount", 0, "value", List.of());
        }
    }

    private Object save(Map<String, String> p, String hduser, boolean isGet) {
        String content = p.getOrDefault("content", ""), snick = p.getOrDefault("snick", "");
        if (isGet) {
            content = decode(content);
            snick = decode(snick);
        }
        long baike = num(p.get("baikeId"));
        String pUuid = p.getOrDefault("pUuid", "0");
        String refusal = null;
        if (library.baike(baike) == null) {
            refusal = "百科不存在";
        } else if (content.trim().isEmpty()) {
            refusal = "内容不能为空";
        } else if (!"0".equals(pUuid)) {
            Post parent = find(pUuid);
            if (parent == null || parent.baike() != baike) refusal = "该问题不存在";
            else if (!parent.thread()) pUuid = parent.pUuid(); // a reply to a reply goes to its thread
        }
        if (refusal != null) return obj("flag", 0, "status", 0, "msg", isGet ? null : refusal);
        Account who = hduser == null ? null : sessions.get(hduser);
        String nick = who != null ? who.nick() : snick.trim().isEmpty() ? ANONYMOUS : snick.trim();
        posts.add(new Post(UUID.randomUUID().toString().replace("-", ""), baike, pUuid, nick,
                who == null ? "" : who.userIden(), p.getOrDefault("sid", ""), LocalDateTime.now().format(TIME), content.trim()));
        return obj("flag", 1, "status", 1, "msg", "0".equals(pUuid) ? "发表提问成功" : "发表回复成功");
    }

    /** The posts of the user named by userIden, or when there is none, the anonymous posts of the device sid. */
    private Predicate<Post> mine(Map<String, String> p) {
        String iden = p.getOrDefault("userIden", ""), sid = p.getOrDefault("sid", "");
        Set<Long> books = installedBooks(p.get("baikeInfos"));
        Predicate<Post> own = !iden.isEmpty() ? x -> iden.equals(x.iden())
                : x -> x.iden().isEmpty() && !sid.isEmpty() && sid.equals(x.sid());
        return own.and(x -> books == null || books.contains(x.baike()));
    }

    /** The ids in 002's {"baikeInfos":[{"id":"107","name":"..."}]}, or null (no filter) when it is missing or unreadable. */
    @SuppressWarnings("unchecked")
    private static Set<Long> installedBooks(String baikeInfos) {
        try {
            Set<Long> ids = new HashSet<>();
            Map<String, Object> m = (Map<String, Object>) Json.parse(baikeInfos);
            for (Map<String, Object> b : (List<Map<String, Object>>) m.get("baikeInfos")) ids.add(num(b.get("id")));
            return ids;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Object baikeInfos(List<Post> mine) {
        Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Post x : mine) { // newest first, so the first post of a baike gives its time
            Map<String, Object> row = rows.computeIfAbsent(x.baike(), id -> obj("baikeId", String.valueOf(id),
                    "baikeName", library.baike(id).get("name"), "commentNum", 0, "replyNum", 0, "time", x.time()));
            String key = x.thread() ? "commentNum" : "replyNum";
            row.put(key, (Integer) row.get(key) + 1);
        }
        return obj("flag", true, "status", 1, "recordCount", rows.size(), "value", new ArrayList<>(rows.values()));
    }

    private Map<String, Object> item(Post x) {
        return obj("baikeId", String.valueOf(x.baike()), "baikeName", library.baike(x.baike()).get("name"),
                "userNick", x.nick(), "uuid", x.uuid(), "content", x.content(), "time", x.time(),
                "replyNum", select(y -> x.uuid().equals(y.pUuid())).size());
    }

    /** {"flag":true,"status":1,"recordCount":all,"value":[page]}; page counts from 0, size <= 0 means all. */
    private static Object list(List<Post> all, long page, long size, Function<Post, Map<String, Object>> row) {
        List<Object> rows = new ArrayList<>();
        long from = size <= 0 ? 0 : Math.max(0, page) * size;
        for (long k = from; k < all.size() && (size <= 0 || k < from + size); k++) rows.add(row.apply(all.get((int) k)));
        return obj("flag", true, "status", 1, "recordCount", all.size(), "value", rows);
    }

    /** Posts that pass, newest first. */
    private List<Post> select(Predicate<Post> test) {
        List<Post> out = new ArrayList<>();
        for (int k = posts.size() - 1; k >= 0; k--) if (test.test(posts.get(k))) out.add(posts.get(k)); // later first on a tie
        out.sort(Comparator.comparing(Post::time).reversed());
        return out;
    }

    private Post find(String uuid) {
        for (Post x : posts) if (x.uuid().equals(uuid)) return x;
        return null;
    }

    /** The Q&A page of a baike (id) that 001's orphan CommentList shows in a WebView. */
    synchronized String page(Map<String, String> p, String hduser) {
        long baike = num(p.get("id"));
        long size = Math.max(1, num(p.get("pn"))), page = Math.max(1, num(p.get("p")));
        Account who = hduser == null ? null : sessions.get(hduser);
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>问答</title></head><body>");
        b.append("<p>").append(who == null ? ANONYMOUS : esc(who.nick())).append("</p><ul>");
        List<Post> threads = select(x -> x.thread() && x.baike() == baike);
        for (long k = (page - 1) * size; k < threads.size() && k < page * size; k++) {
            Post x = threads.get((int) k);
            b.append("<li>").append(esc(x.nick())).append(" ").append(x.time()).append("<br>").append(esc(x.content())).append("</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- passport ----

    /** login.do, registerAndLogin.do, autoLogin.do, logout.do; null for any other name. */
    synchronized Object passport(String op, Map<String, String> p) {
        String email = p.getOrDefault("email", "").trim(), password = p.getOrDefault("password", "");
        switch (op) {
            case "login.do": {
                Account a = accounts.get(email.toLowerCase());
                if (a == null) return refuse("该帐号不存在");
                // 001 sends the MD5 hex of the password; a plain password is accepted too
                if (!password.equalsIgnoreCase(a.md5()) && !md5(password).equals(a.md5())) return refuse("密码错误");
                return signIn(a, "登录成功");
            }
            case "registerAndLogin.do": {
                String nick = p.getOrDefault("nick", "").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+")) return refuse("邮箱格式不正确");
                if (password.isEmpty() || nick.isEmpty()) return refuse("密码和昵称不能为空");
                if (accounts.containsKey(email.toLowerCase())) return refuse("该邮箱已被注册");
                String id = String.valueOf(nextUserId);
                Account a = new Account(email, md5(password), nick, id, "e" + id);
                addAccount(a);
                return signIn(a, "注册成功");
            }
            case "autoLogin.do": {
                Account a = sessions.get(p.getOrDefault("hduser", ""));
                return a == null ? refuse("登录已过期，请重新登录") : signIn(a, "登录成功");
            }
            case "logout.do": {
                String userId = p.getOrDefault("userId", "");
                boolean out = sessions.values().removeIf(a -> a.userId().equals(userId))
                        | sessions.remove(p.getOrDefault("hduser", "")) != null;
                return out ? obj("status", 1, "msg", "注销成功") : refuse("该用户未登录");
            }
            default:
                return null;
        }
    }

    private void addAccount(Account a) {
        accounts.put(a.email().toLowerCase(), a);
        nextUserId = Math.max(nextUserId, num(a.userId()) + 1);
    }

    /** A new hduser value for the account, good for autoLogin, logout and Q&A posts until the user logs out. */
    private Object signIn(Account a, String msg) {
        String hduser = UUID.randomUUID().toString().replace("-", "");
        sessions.put(hduser, a);
        return obj("status", 1, "msg", msg,
                "value", obj("hduser", hduser, "userId", a.userId(), "userIden", a.userIden(), "userNick", a.nick()));
    }

    private static Object refuse(String msg) {
        return obj("status", 0, "msg", msg);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
