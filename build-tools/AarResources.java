import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, `java AarResources.java ...`, no compile step needed).
 *
 * 1. Unpacks every AAR that maven-dependency-plugin copied (main ones, and test-only ones).
 * 2. Extracts each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or
 *    target/test-classes (test-only AARs), so javac, kotlinc and surefire see them.
 * 3. Rewrites the few AAR resource constructs that aapt v1 cannot read (see normalize()).
 *    The app's own src/main/res is passed as is: write it in aapt v1's dialect.
 * 4. Builds a tiny "android" resource package that adds attr android:lStar (API 31) with its
 *    real id, so that androidx.core >= 1.7 links against API 29 framework-res.apk.
 * 5. Runs aapt v1: R.java for the app and every AAR package (-J) and the compiled resources
 *    apk (-F) that Robolectric's binary resources mode loads.
 *
 * Arguments (all paths): key=value pairs, see main().
 */
public class AarResources {

    static Map<String, String> a = new HashMap<>();
    static final Map<Path, StringBuilder> SERVICES = new TreeMap<>();
    static final Set<String> EXTRACTED = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        for (String s : args) {
            int i = s.indexOf('=');
            a.put(s.substring(0, i), s.substring(i + 1));
        }
        Path mainAars = Paths.get(a.get("mainAars"));      // dir with compile/runtime AARs
        Path allAars = Paths.get(a.get("allAars"));        // dir with all AARs incl. test scope
        Path work = Paths.get(a.get("work"));              // e.g. target/aar/unpacked
        Path classes = Paths.get(a.get("classes"));        // target/classes
        Path testClasses = Paths.get(a.get("testClasses"));// target/test-classes
        Path manifest = Paths.get(a.get("manifest"));
        Path appRes = Paths.get(a.get("res"));
        Path assets = a.containsKey("assets") ? Paths.get(a.get("assets")) : null;
        Path gen = Paths.get(a.get("gen"));
        Path apk = Paths.get(a.get("apk"));
        String aapt = a.getOrDefault("aapt", "aapt");
        String frameworkRes = a.get("frameworkRes");
        int maxApi = Integer.parseInt(a.getOrDefault("maxResApi", "29"));

        // remove what the previous run extracted, so a changed or removed library leaves no stale classes
        Path extractedList = work.resolve("extracted-files.txt");
        if (Files.exists(extractedList))
            for (String f : Files.readAllLines(extractedList)) Files.deleteIfExists(Paths.get(f));
        Set<String> mainNames = list(mainAars);
        int aarCount = list(allAars).size();
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        for (String name : list(allAars)) {
            boolean main = mainNames.contains(name);
            Path dir = work.resolve(name.replaceAll("\\.aar$", ""));
            deleteTree(dir);
            unzip(allAars.resolve(name), dir, null);
            Path out = main ? classes : testClasses;
            String id = dir.getFileName().toString();
            if (Files.exists(dir.resolve("classes.jar"))) extractClasses(dir.resolve("classes.jar"), out, id);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) for (String j : list(libs)) if (j.endsWith(".jar")) extractClasses(libs.resolve(j), out, id + "_" + j);
            if (!main) continue;                      // test-only AARs: classes only
            Path res = dir.resolve("res");
            Path rtxt = dir.resolve("R.txt");
            boolean hasRes = Files.isDirectory(res) && Files.exists(rtxt) && Files.size(rtxt) > 0;
            if (!hasRes) continue;
            resDirs.add(res);
            packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
        }
        for (Map.Entry<Path, StringBuilder> e : SERVICES.entrySet()) write(e.getKey(), e.getValue().toString());
        Files.createDirectories(work);
        Files.write(extractedList, EXTRACTED);
        // <macro> (Material 1.9.0 and 1.11.0 have them, 1.6.0 not) are collected from all AARs first, then expanded everywhere
        Map<String, String> macros = new HashMap<>();
        Pattern macroDef = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path res : resDirs) for (Path f : xmlFiles(res, "values")) {
            Matcher m = macroDef.matcher(read(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path res : resDirs) normalize(res, macros, maxApi);

        String appPackage = manifestPackage(manifest);
        packages.remove(appPackage);

        // android:lStar (0x01010647, API 31) is declared by androidx.core >= 1.7; API 29 lacks it
        Path lstar = work.resolve("android-extra");
        Files.createDirectories(lstar.resolve("res/values"));
        write(lstar.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        write(lstar.resolve("res/values/attrs.xml"),
                "<resources>\n  <attr name=\"lStar\" format=\"float\"/>\n"
                        + "  <public type=\"attr\" name=\"lStar\" id=\"0x01010647\"/>\n</resources>\n");
        Path lstarApk = lstar.resolve("android-extra.apk");
        run(List.of(aapt, "package", "-f", "-x", "-M", lstar.resolve("AndroidManifest.xml").toString(),
                "-S", lstar.resolve("res").toString(), "-F", lstarApk.toString()));

        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(apk.getParent());
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-I", lstarApk.toString(),
                "-J", gen.toString(), "-F", apk.toString(), "-S", appRes.toString()));
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        if (assets != null && Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // R classes that the app's code names beside its own package (extraPackages=a:b:c)
        if (a.containsKey("extraPackages")) packages.addAll(Arrays.asList(a.get("extraPackages").split(":")));
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        write(work.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        run(cmd);
        // the copies are only an input of this step; dropping them keeps old versions from lingering
        deleteTree(mainAars);
        deleteTree(allAars);
        System.out.println("[AarResources] " + aarCount + " AARs, " + resDirs.size()
                + " with resources; R for " + appPackage + " + " + packages.size() + " library packages; apk " + apk);
    }

    /**
     * Rewrites AAR resources for aapt v1 (each rule fixes an error seen with the versions in the pom):
     * drops -v30+ qualified dirs (they reference API 31+ framework resources: @android:color/system_*,
     * android:lStar in color-v31); {@code <id name="x"/>} -> {@code <item type="id" name="x"/>};
     * strips format= from re-declared android: attrs; {@code <dimen>30%</dimen>} -> item type="dimen";
     * expands {@code <macro>}; forward {@code @id/} references in layouts -> {@code @+id/}.
     */
    static void normalize(Path res, Map<String, String> macros, int maxApi) throws IOException {
        Pattern ver = Pattern.compile("-v(\\d+)$");
        for (String d : list(res)) {
            Matcher m = ver.matcher(d);
            if (m.find() && Integer.parseInt(m.group(1)) > maxApi) deleteTree(res.resolve(d)); // values-v31, color-v31 ...
        }
        Pattern macroRef = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                String dir = f.getParent().getFileName().toString();
                String t = read(f), o = t;
                if (dir.startsWith("values")) {
                    t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // constraintlayout 2.1: <attr format="dimension" name="android:translationZ"/> re-defines a framework attr
                    Matcher am = Pattern.compile("<attr\\b[^>]*name=\"android:[^\"]+\"[^>]*/>").matcher(t);
                    StringBuilder ab = new StringBuilder();
                    while (am.find()) am.appendReplacement(ab, Matcher.quoteReplacement(am.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                    am.appendTail(ab);
                    t = ab.toString();
                    t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
                    t = t.replaceAll("\\s*<macro name=\"[^\"]+\">[^<]*</macro>", "");
                }
                if (dir.startsWith("layout")) t = t.replace("\"@id/", "\"@+id/"); // aapt v1: no forward @id refs
                for (int i = 0; i < 3 && t.contains("@macro/"); i++) {
                    Matcher mm = macroRef.matcher(t);
                    StringBuilder sb = new StringBuilder();
                    while (mm.find()) mm.appendReplacement(sb, Matcher.quoteReplacement(
                            Objects.requireNonNull(macros.get(mm.group(1)), "macro " + mm.group(1))));
                    mm.appendTail(sb);
                    t = sb.toString();
                }
                if (!t.equals(o)) write(f, t);
            }
        }
    }

    static String manifestPackage(Path m) throws IOException {
        Matcher x = Pattern.compile("package=\"([^\"]+)\"").matcher(read(m));
        if (!x.find()) throw new IOException("no package in " + m);
        return x.group(1);
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // aapt prints harmless "ResourceType W ..." lines for the extra -I package; show the rest
        String shown = out.lines().filter(l -> !l.startsWith("ResourceType W")).collect(Collectors.joining("\n"));
        if (!shown.isBlank()) System.out.println(shown);
        if (rc != 0) throw new IllegalStateException("exit " + rc + ": " + String.join(" ", cmd));
    }

    static Set<String> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new TreeSet<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).collect(Collectors.toCollection(TreeSet::new));
        }
    }

    static List<Path> xmlFiles(Path res, String prefix) throws IOException {
        List<Path> r = new ArrayList<>();
        for (String d : list(res)) if (d.startsWith(prefix))
            for (String f : list(res.resolve(d))) if (f.endsWith(".xml")) r.add(res.resolve(d).resolve(f));
        return r;
    }

    /**
     * Extracts a library jar into a class output directory shared by all libraries. Kotlin finds
     * top-level functions through META-INF/*.kotlin_module files, whose names can collide
     * (androidx.core and konfetti-core both ship core_release.kotlin_module), so each one is
     * prefixed with the library id; service files are merged; MANIFEST.MF and signatures are dropped.
     */
    static void extractClasses(Path jar, Path to, String id) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                if (n.startsWith("META-INF/") && n.endsWith(".kotlin_module") && n.indexOf('/', 9) < 0)
                    n = "META-INF/" + id + "__" + n.substring(9);
                Path t = to.resolve(n).normalize();
                if (!t.startsWith(to)) throw new IOException("bad entry " + n);
                Files.createDirectories(t.getParent());
                EXTRACTED.add(t.toAbsolutePath().toString());
                if (n.startsWith("META-INF/services/")) {
                    SERVICES.computeIfAbsent(t, k -> new StringBuilder())
                            .append(new String(z.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
                } else {
                    Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void unzip(Path zip, Path to, String skipPrefix) throws IOException {
        try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
                Path t = to.resolve(e.getName()).normalize();
                if (!t.startsWith(to)) throw new IOException("bad entry " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(t); continue; }
                Files.createDirectories(t.getParent());
                Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }

    static String read(Path p) throws IOException { return Files.readString(p, StandardCharsets.UTF_8); }

    static void write(Path p, String s) throws IOException { Files.writeString(p, s, StandardCharsets.UTF_8); }
}
