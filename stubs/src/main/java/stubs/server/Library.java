package stubs.server;

import static stubs.server.Json.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The read-only part of the replacement server: baikes (books), their categories and articles, the market lists and
 * the update files, all computed from data.json. Answers the www.vallavex.com API (api.php and the /bk/ market
 * files) of both apps.
 */
final class Library {
    static final String BK = "http://www.vallavex.com/bk/";
    static final String IMG = BK + "img/";
    /** 001 enlarges images whose src names this host; 002 opens links to att.welnetro.com. */
    static final String PIC_001 = "http://img.wikisite.example/pic/";
    static final String PIC_002 = "http://att.welnetro.com/pic/";

    final List<Map<String, Object>> baikes;
    private final List<Map<String, Object>> apps, categories, topics, updates, ads;

    @SuppressWarnings("unchecked")
    Library(Map<String, Object> data) {
        baikes = (List<Map<String, Object>>) data.get("baikes");
        apps = (List<Map<String, Object>>) data.get("apps");
        categories = (List<Map<String, Object>>) data.get("categories");
        topics = (List<Map<String, Object>>) data.get("topics");
        updates = (List<Map<String, Object>>) data.get("updates");
        ads = (List<Map<String, Object>>) data.get("ads");
    }

    // ---- www.vallavex.com/api.php (both apps) ----

    Object api(Map<String, String> q) {
        String m = q.get("m"), a = q.get("a");
        Map<String, Object> b = baike(num(q.get("baike_id")));
        if ("baike".equals(m) && "get_baike_expert".equals(a) && b != null) {
            List<Object> experts = new ArrayList<>();
            for (Object name : list(b, "experts")) experts.add(obj("username", name));
            return value(obj("creater", obj("username", b.get("creator"), "image", IMG + "user.png"),
                    "secdomain", b.get("secdomain"), "expert", experts.isEmpty() ? null : experts));
        }
        if ("category".equals(m) && "list".equals(a) && b != null) {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> c : maps(b, "cats")) {
                rows.add(obj("id", c.get("id"), "parent_id", c.get("parent"), "category_name", c.get("name"),
                        "baike_id", b.get("id"), "status", 1));
            }
            return value(rows);
        }
        if ("article".equals(m) && "list".equals(a) && q.get("category_id") != null) {
            long cat = num(q.get("category_id"));
            return articleList(articles(x -> num(x.get("cat")) == cat || parentOf(num(x.get("cat"))) == cat), q);
        }
        if ("article".equals(m) && "new".equals(a) && b != null) {
            return articleList(articles(x -> x.get("baike") == b), q);
        }
        if ("article".equals(m) && "collection_list".equals(a) && q.get("ids") != null) {
            List<Map<String, Object>> found = new ArrayList<>();
            for (String id : q.get("ids").split(",")) {
                long want = num(id.trim());
                found.addAll(articles(x -> num(x.get("id")) == want));
            }
            return articleList(found, q);
        }
        if ("article".equals(m) && "view".equals(a) && b != null) {
            long id = num(q.get("article_id"));
            for (Map<String, Object> x : articles(x -> x.get("baike") == b && num(x.get("id")) == id)) {
                List<Object> editors = new ArrayList<>();
                for (Object name : list(x, "editors")) editors.add(obj("username", name));
                String img = (String) x.get("img");
                String content = x.get("text") + (img == null ? ""
                        : "<p><a href=\"" + PIC_002 + img + ".png\"><img src=\"" + PIC_001 + img + ".png\"/></a></p>");
                return value(obj("id", x.get("id"), "title", x.get("title"), "create_user", b.get("creator"),
                        "summary", x.get("summary"), "content", content, "image_url", imageUrl(x),
                        "creat_user_image", obj("image", IMG + "user.png"), "editors", editors.isEmpty() ? null : editors));
            }
        }
        return obj("status", obj("error_code", "A1003", "info", "id is error"), "value", obj());
    }

    /** {"value":{"count":total,"articlelist":[rows from start, at most limit]}}, newest first unless ids gave the order. */
    private Object articleList(List<Map<String, Object>> all, Map<String, String> q) {
        List<Object> rows = new ArrayList<>();
        int start = (int) Math.max(0, num(q.get("start")));
        long limit = q.get("limit") == null ? Long.MAX_VALUE : num(q.get("limit"));
        for (int k = start; k < all.size() && rows.size() < limit; k++) {
            Map<String, Object> x = all.get(k);
            rows.add(obj("id", x.get("id"), "title", x.get("title"), "summary", x.get("summary"), "image_url", imageUrl(x)));
        }
        return value(obj("count", all.size(), "articlelist", rows));
    }

    /** Articles (each with its baike under "baike") that match, newest first. */
    private List<Map<String, Object>> articles(Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : baikes) {
            for (Map<String, Object> x : maps(b, "articles")) {
                Map<String, Object> a = new LinkedHashMap<>(x);
                a.put("baike", b);
                if (test.test(a)) out.add(a);
            }
        }
        out.sort(Comparator.comparing((Map<String, Object> x) -> (String) x.get("date")).reversed());
        return out;
    }

    private long parentOf(long cat) {
        for (Map<String, Object> b : baikes)
            for (Map<String, Object> c : maps(b, "cats"))
                if (num(c.get("id")) == cat) return num(c.get("parent"));
        return -1;
    }

    private static String imageUrl(Map<String, Object> article) {
        return article.get("img") == null ? "" : PIC_001 + article.get("img") + ".png";
    }

    // ---- www.vallavex.com/bk/ (002's market files, 001's app list and update file) ----

    /** The JSON answer for a file under /bk/, or null if there is none. */
    Object market(String file, Map<String, String> q) {
        switch (file) {
            case "zuixin_liebiao.json": return value(bookRows(books(b -> true, "date")));
            case "tuijian_liebiao.json": return value(bookRows(books(b -> num(b.get("rec")) == 1, "date")));
            case "paihang.json": return value(bookRows(books(b -> true, "rating")));
            case "fenlei.json": return value(groups(categories, "category_"));
            case "zhuanti.json": return value(groups(topics, "topic_"));
            case "zuixin_tuijian.json": return value(gallery(x -> true, 4));
            case "tuijian_tuijian.json": return value(gallery(x -> num(x.get("rec")) == 1, Integer.MAX_VALUE));
            case "search": return search(q);
            case "reclist/huanliang1.json": return recommendedApps();
            case "ad/adlist.json": return adList();
            default: break;
        }
        String[] part = file.split("/");
        if (part.length == 3 && part[0].equals("res") && part[2].equals("app.json")) {
            Map<String, Object> b = baike(num(part[1]));
            return b == null ? null : obj("baike_id", b.get("id"), "baike_name", b.get("name"), "baike_desc", b.get("desc"),
                    "date", b.get("date"), "dengji", b.get("rating"), "free", b.get("free"), "img", IMG + "banner.png",
                    "reader_icon", IMG + b.get("icon"), "loading_img", IMG + "loading.png");
        }
        if (part.length == 2 && part[0].equals("app") && part[1].endsWith(".json")) {
            for (Map<String, Object> a : apps) {
                if (part[1].equals(a.get("id") + ".json")) {
                    return obj("app_id", a.get("id"), "app_name", a.get("name"), "package_name", a.get("package"),
                            "img", IMG + "banner.png", "app_desc", a.get("desc"), "date", a.get("date"),
                            "dengji", a.get("rating"), "free", a.get("free"), "apk_url", BK + "apk/" + a.get("apk"));
                }
            }
        }
        if (part.length == 2 && part[0].equals("applist") && part[1].endsWith(".json")) {
            String name = part[1].substring(0, part[1].length() - 5);
            int cut = name.lastIndexOf('_');
            long id = cut < 0 ? -1 : num(name.substring(cut + 1));
            if (name.startsWith("category_")) return value(bookRows(books(b -> num(b.get("category")) == id, "date")));
            if (name.startsWith("topic_")) return value(bookRows(books(b -> list(b, "topics").contains(id), "date")));
        }
        if (part.length == 2 && part[0].equals("update") && part[1].endsWith(".json")) {
            List<Object> rows = new ArrayList<>();
            for (Map<String, Object> u : updates) {
                if (part[1].equals(u.get("file") + ".json")) {
                    rows.add(obj("baikeid", u.get("baikeid"), "versioncode", u.get("versioncode"),
                            "versionname", u.get("versionname"), "downloadurl", BK + "apk/" + u.get("apk"),
                            "updatecontent", u.get("content")));
                }
            }
            return rows.isEmpty() ? null : value(rows);
        }
        return null;
    }

    /** Books that pass, best first by date or rating. */
    private List<Map<String, Object>> books(Predicate<Map<String, Object>> test, String by) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> b : baikes) if (test.test(b)) out.add(b);
        out.sort(by.equals("rating") ? Comparator.comparingDouble((Map<String, Object> b) -> ((Number) b.get("rating")).doubleValue()).reversed()
                : Comparator.comparing((Map<String, Object> b) -> (String) b.get("date")).reversed());
        return out;
    }

    private static List<Object> bookRows(List<Map<String, Object>> books) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> b : books) {
            rows.add(obj("state", 1, "baike_id", b.get("id"), "baike_name", b.get("name"), "baike_icon", IMG + b.get("icon"),
                    "baike_desc", b.get("desc")));
        }
        return rows;
    }

    private static List<Object> groups(List<Map<String, Object>> groups, String prefix) {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> g : groups) {
            rows.add(obj("state", 1, "name", g.get("name"), "app_list_url", BK + "applist/" + prefix + g.get("id") + ".json",
                    "img_url", IMG + g.get("img")));
        }
        return rows;
    }

    /** Books (type "0") and other apps (type "1") that pass, newest first. */
    private List<Object> gallery(Predicate<Map<String, Object>> test, int max) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> b : baikes) if (test.test(b)) all.add(b);
        for (Map<String, Object> a : apps) if (test.test(a)) all.add(a);
        all.sort(Comparator.comparing((Map<String, Object> x) -> (String) x.get("date")).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> x : all.subList(0, Math.min(max, all.size()))) {
            boolean book = baikes.contains(x);
            rows.add(obj("state", 1, "img_url", IMG + x.get("icon"), "type", book ? "0" : "1",
                    "forward_url", book ? BK + "res/" + x.get("id") + "/app.json" : BK + "app/" + x.get("id") + ".json",
                    "baike_id", x.get("id"), "baike_name", x.get("name")));
        }
        return rows;
    }

    /** 002's search: books whose name or description holds the keyword; page counts from 1. A top-level array. */
    private Object search(Map<String, String> q) {
        String key = q.getOrDefault("keyword", "").trim().toLowerCase();
        List<Map<String, Object>> hits = books(b -> (b.get("name") + " " + b.get("desc")).toLowerCase().contains(key), "date");
        long size = q.get("size") == null ? 20 : Math.max(1, num(q.get("size")));
        long from = Math.max(0, num(q.get("page")) - 1) * size;
        List<Object> rows = new ArrayList<>();
        for (long k = from; k < hits.size() && k < from + size; k++) {
            Map<String, Object> b = hits.get((int) k);
            rows.add(obj("appid", b.get("id"), "appname", b.get("name"), "applicon", IMG + b.get("icon"), "appdesc", b.get("desc")));
        }
        return rows;
    }

    /** 001's recommended apps: the other apps, newest first, each with its apk. */
    private Object recommendedApps() {
        List<Map<String, Object>> sorted = new ArrayList<>(apps);
        sorted.sort(Comparator.comparing((Map<String, Object> x) -> (String) x.get("date")).reversed());
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : sorted) {
            rows.add(obj("id", a.get("id"), "category_id", a.get("category"), "title", a.get("name"), "summary", a.get("desc"),
                    "image_url", IMG + a.get("icon"), "app_url", BK + "apk/" + a.get("apk")));
        }
        return value(obj("applist", rows));
    }

    /** 001's self-served ad list; baikeid is a string there. */
    private Object adList() {
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> a : ads) {
            rows.add(obj("baikeid", String.valueOf(a.get("baikeid")), "image_url_hdpi", IMG + a.get("img"),
                    "image_url_mdpi", IMG + a.get("img"), "forward_url", a.get("forward")));
        }
        return value(rows);
    }

    // ---- helpers ----

    Map<String, Object> baike(long id) {
        for (Map<String, Object> b : baikes) if (num(b.get("id")) == id) return b;
        return null;
    }

    static Map<String, Object> value(Object v) {
        return obj("value", v);
    }

    /** A number from a JSON value or a parameter; -1 when absent or not a number. */
    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? List.of() : (List<Object>) v;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Map<String, Object> m, String key) {
        return (List<Map<String, Object>>) (List<?>) list(m, key);
    }
}
