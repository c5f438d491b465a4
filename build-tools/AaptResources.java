import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * The resource step of the build: runs Debian's aapt on a module's res/ and assets/,
 * pins every resource id to the committed R.java (public.xml and ids.xml are generated here, never committed),
 * fails on any id that differs from R.java, and writes Robolectric's test_config.properties.
 * Run as: java AaptResources.java --aapt A --framework F --manifest M --res R --assets A --r-java J --out O
 *         [--test-config T] [--custom-package P] [--extra-asset NAME=FILE]
 * --extra-asset adds FILE (another build's output) to the package as assets/NAME.
 */
public class AaptResources {
    static final String TAG = "[aapt-resources] ";

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        String aapt = opt.getOrDefault("aapt", "aapt");
        Path framework = abs(opt.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk"));
        if (!Files.isRegularFile(framework)) fail(framework + " missing: apt-get install aapt android-framework-res");
        Path manifest = abs(req(opt, "manifest"));
        Path res = abs(req(opt, "res"));
        Path assets = opt.containsKey("assets") ? abs(opt.get("assets")) : null;
        Path rJava = abs(req(opt, "r-java"));
        Path out = abs(req(opt, "out"));

        // 2. the committed R.java: type -> name -> id; styleable arrays and indexes apart
        Map<String, Map<String, Integer>> ids = new LinkedHashMap<>();
        Map<String, List<Integer>> styleArrays = new LinkedHashMap<>();
        Map<String, Integer> styleIndexes = new LinkedHashMap<>();
        readRJava(rJava, ids, styleArrays, styleIndexes);
        int n = ids.values().stream().mapToInt(Map::size).sum();
        log(rJava + ": " + n + " ids, " + styleArrays.size() + " styleable arrays");

        // 3. ids.xml for every id of R.java
        Path resGen = out.resolve("res-gen");
        deleteTree(resGen);
        Files.createDirectories(resGen.resolve("values"));
        StringBuilder idsXml = header();
        for (String name : ids.getOrDefault("id", Map.of()).keySet())
            idsXml.append("  <item type=\"id\" name=\"").append(esc(name)).append("\" />\n");
        Files.writeString(resGen.resolve("values/zz_generated_ids.xml"), idsXml.append("</resources>\n"));

        List<String> resDirs = new ArrayList<>(List.of("-S", resGen.toString()));
        if (Files.isDirectory(res)) resDirs.addAll(List.of("-S", res.toString(), "--auto-add-overlay"));

        // 4. pass 1: which resources exist
        Path pass1 = out.resolve("pass1");
        deleteTree(pass1.resolve("gen"));
        Files.createDirectories(pass1.resolve("gen"));
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "-M", manifest.toString()));
        cmd.addAll(resDirs);
        cmd.addAll(List.of("-I", framework.toString(), "-J", pass1.resolve("gen").toString(),
                "--output-text-symbols", pass1.toString()));
        run(cmd);
        Map<String, Integer> existing = readRTxt(pass1.resolve("R.txt"), null, null);

        // 5. public.xml for each R.java entry that has a resource
        List<String[]> entries = new ArrayList<>();
        ids.forEach((type, m) -> m.forEach((name, id) -> entries.add(new String[] {type, name, String.valueOf(id)})));
        entries.sort(Comparator.comparingLong(e -> Integer.toUnsignedLong(Integer.parseInt(e[2]))));
        StringBuilder pub = header();
        int pinned = 0;
        Map<String, Integer> missing = new TreeMap<>();
        for (String[] e : entries) {
            if (existing.containsKey(e[0] + "/" + e[1])) {
                pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", e[0], esc(e[1]),
                        Integer.parseInt(e[2])));
                pinned++;
            } else {
                missing.merge(e[0], 1, Integer::sum);
            }
        }
        Files.writeString(resGen.resolve("values/zz_generated_public.xml"), pub.append("</resources>\n"));
        log("pinned " + pinned + " ids; R.java entries with no resource yet: " + missing);

        // 6. pass 2: the package
        deleteTree(out.resolve("gen"));
        Files.createDirectories(out.resolve("gen"));
        cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "-M", manifest.toString()));
        cmd.addAll(resDirs);
        cmd.addAll(List.of("-I", framework.toString(), "-F", out.resolve("resources.ap_").toString(),
                "-J", out.resolve("gen").toString(), "--output-text-symbols", out.toString()));
        if (assets != null && Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        if (opt.containsKey("extra-asset")) {
            String[] nf = opt.get("extra-asset").split("=", 2);
            Path file = abs(nf[1]), extra = out.resolve("extra-assets");
            if (!Files.isRegularFile(file)) fail("--extra-asset: " + file + " missing (build its module first)");
            deleteTree(extra);
            Files.createDirectories(extra.resolve(nf[0]).getParent());
            Files.copy(file, extra.resolve(nf[0]));
            cmd.addAll(List.of("-A", extra.toString()));
        }
        run(cmd);

        // 7. every aapt id against R.java
        Map<String, List<Integer>> builtArrays = new LinkedHashMap<>();
        Map<String, Integer> builtIndexes = new LinkedHashMap<>();
        Map<String, Integer> built = readRTxt(out.resolve("R.txt"), builtArrays, builtIndexes);
        Map<Integer, String> byId = new HashMap<>();
        ids.forEach((type, m) -> m.forEach((name, id) -> byId.put(id, type + "/" + name)));
        List<String> errors = new ArrayList<>();
        List<String> unlisted = new ArrayList<>();
        built.forEach((key, id) -> {
            String[] tn = key.split("/", 2);
            Integer want = ids.getOrDefault(tn[0], Map.of()).get(tn[1]);
            if (want != null) {
                if (!want.equals(id)) errors.add(String.format("%s: R.java 0x%08x, aapt 0x%08x", key, want, id));
            } else if (byId.containsKey(id)) {
                errors.add(String.format("%s is not in R.java and aapt gave it 0x%08x, which R.java uses for %s"
                        + " -> add %s to R.java with an unused id", key, id, byId.get(id), key));
            } else {
                unlisted.add(String.format("%s=0x%08x", key, id));
            }
        });
        builtArrays.forEach((name, arr) -> {
            List<Integer> want = styleArrays.get(name);
            if (want != null && !want.equals(arr)) errors.add("styleable " + name + ": R.java " + hex(want) + ", aapt " + hex(arr));
        });
        builtIndexes.forEach((name, idx) -> {
            Integer want = styleIndexes.get(name);
            if (want != null && !want.equals(idx)) errors.add("styleable " + name + ": R.java " + want + ", aapt " + idx);
        });
        if (!unlisted.isEmpty()) log("WARNING resources not in R.java (Java code cannot name them; no id clash): " + unlisted);
        for (String e : errors) System.err.println(TAG + "ERROR " + e);
        if (!errors.isEmpty()) fail(errors.size() + " resource id mismatch(es) between aapt and " + rJava);
        log("OK: every aapt id agrees with R.java -> " + out.resolve("resources.ap_"));

        // 8. Robolectric's build-system properties
        if (opt.containsKey("test-config")) {
            Path tc = abs(opt.get("test-config"));
            Files.createDirectories(tc.getParent());
            Properties p = new Properties();
            p.setProperty("android_merged_manifest", manifest.toString());
            p.setProperty("android_resource_apk", out.resolve("resources.ap_").toString());
            if (opt.containsKey("custom-package")) p.setProperty("android_custom_package", opt.get("custom-package"));
            try (OutputStream os = Files.newOutputStream(tc)) {
                p.store(os, "written by AaptResources.java");
            }
            log("wrote " + tc);
        }
    }

    static void readRJava(Path file, Map<String, Map<String, Integer>> ids, Map<String, List<Integer>> arrays,
            Map<String, Integer> indexes) throws IOException {
        String src = Files.readString(file, StandardCharsets.UTF_8)
                .replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
        Matcher cls = Pattern.compile("class\\s+(\\w+)\\s*\\{").matcher(src);
        Pattern intField = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        Pattern arrField = Pattern.compile("int\\s*\\[\\s*\\]\\s*(\\w+)\\s*=\\s*(?:new\\s+int\\s*\\[\\s*\\]\\s*)?\\{([^}]*)\\}");
        while (cls.find()) {
            int depth = 1, end = cls.end();
            while (depth > 0 && end < src.length()) {
                char c = src.charAt(end++);
                if (c == '{') depth++;
                else if (c == '}') depth--;
            }
            String type = cls.group(1), body = src.substring(cls.end(), end);
            if (type.equals("R")) continue;
            if (type.equals("styleable")) {
                Matcher a = arrField.matcher(body);
                while (a.find()) {
                    List<Integer> vals = new ArrayList<>();
                    for (String v : a.group(2).split(",")) if (!v.isBlank()) vals.add(parse(v.trim()));
                    arrays.put(a.group(1), vals);
                }
                Matcher f = intField.matcher(body);
                while (f.find()) indexes.put(f.group(1), parse(f.group(2)));
                continue;
            }
            Map<String, Integer> m = ids.computeIfAbsent(type, k -> new LinkedHashMap<>());
            Matcher f = intField.matcher(body);
            while (f.find()) m.put(f.group(1), parse(f.group(2)));
        }
    }

    /** R.txt: "int type name 0x..", "int[] styleable Name { .. }", "int styleable Name_attr n". */
    static Map<String, Integer> readRTxt(Path file, Map<String, List<Integer>> arrays, Map<String, Integer> indexes)
            throws IOException {
        Map<String, Integer> out = new LinkedHashMap<>();
        if (!Files.exists(file)) fail(file + " not written by aapt");
        for (String line : Files.readAllLines(file)) {
            String[] p = line.trim().split("\\s+", 4);
            if (p.length < 4) continue;
            if (p[0].equals("int[]")) {
                if (arrays != null) {
                    List<Integer> vals = new ArrayList<>();
                    for (String v : p[3].replaceAll("[{}]", "").split(",")) if (!v.isBlank()) vals.add(parse(v.trim()));
                    arrays.put(p[2], vals);
                }
            } else if (p[1].equals("styleable")) {
                if (indexes != null) indexes.put(p[2], parse(p[3]));
            } else {
                out.put(p[1] + "/" + p[2], parse(p[3]));
            }
        }
        return out;
    }

    static int parse(String v) {
        return v.startsWith("0x") || v.startsWith("0X") ? (int) Long.parseLong(v.substring(2), 16) : Integer.parseInt(v);
    }

    static String hex(List<Integer> l) {
        StringJoiner j = new StringJoiner(", ", "{", "}");
        for (int v : l) j.add(String.format("0x%08x", v));
        return j.toString();
    }

    static StringBuilder header() {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<!-- generated from R.java by AaptResources.java; do not edit -->\n<resources>\n");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    static void run(List<String> cmd) throws Exception {
        log(String.join(" ", cmd));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) fail("command failed (exit " + rc + "): " + String.join(" ", cmd));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    static Path abs(String p) {
        return Paths.get(p).toAbsolutePath().normalize();
    }

    static String req(Map<String, String> opt, String key) {
        if (!opt.containsKey(key)) fail("--" + key + " missing");
        return opt.get(key);
    }

    static void log(String s) {
        System.out.println(TAG + s);
    }

    static void fail(String s) {
        System.err.println(TAG + s);
        System.exit(1);
    }
}
