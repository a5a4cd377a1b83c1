// Build helper run by exec-maven-plugin with the JDK's single-file source launcher:
//   java tools/AarPrep.java key=value ...
// It makes Maven-resolved AndroidX/Google AARs usable in a plain Maven build:
//  1. unpacks every AAR into <work>/<artifact-version>/
//  2. extracts classes.jar and libs/*.jar of main AARs into <classes> (target/classes),
//     of test-only AARs into <testClasses> (target/test-classes), so that javac,
//     kotlinc and surefire find them without any extra class path entry
//  3. copies each AAR's res/ to <work>-res/<name>/ while rewriting the few aapt2-only
//     constructs that aapt v1 rejects (see sanitize())
//  4. runs aapt v1 once for the app res + all library res, writing R.java for the app
//     package and every library package that has an R.txt, and the resource apk
//     Robolectric reads (android_resource_apk).
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AarPrep {
  static Map<String, String> options = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String s : args) { int i = s.indexOf('='); options.put(s.substring(0, i), s.substring(i + 1)); }
    long t0 = System.currentTimeMillis();
    // up-to-date check: same inputs as last time and outputs still there -> nothing to do
    Path stamp = Paths.get(options.get("work") + ".fingerprint");
    String fp = fingerprint(args);
    Path classesStamp = Paths.get(options.get("classes"), ".aar-prep"), testStamp = Paths.get(options.get("testClasses"), ".aar-prep");
    if (Files.exists(stamp) && Files.readString(stamp).equals(fp) && Files.exists(Paths.get(options.get("apk")))
        && Files.isDirectory(Paths.get(options.get("gen"))) && Files.exists(classesStamp) && Files.exists(testStamp)) {
      System.out.println("[aar-prep] up to date (" + stamp + "), skipped");
      return;
    }
    Files.deleteIfExists(stamp);
    Path work = Paths.get(options.get("work"));
    Path resWork = Paths.get(options.get("work") + "-res");
    deleteTree(work); deleteTree(resWork);
    Files.createDirectories(work); Files.createDirectories(resWork);

    List<Path> mainAars = readList(options.get("mainAars"));
    List<Path> testAars = readList(options.get("testAars"));
    testAars.removeAll(mainAars);

    List<Path> resDirs = new ArrayList<>();
    LinkedHashSet<String> packages = new LinkedHashSet<>();
    for (Path aar : mainAars) {
      Path dir = unpackAar(aar, work);
      extractJars(dir, Paths.get(options.get("classes")));
      Path res = dir.resolve("res");
      // the old support library (com.android.support, beside AndroidX) repeats AndroidX core's res with other
      // attr formats, which aapt refuses: its res are left out, its R (below) gets AndroidX core's ids of the same names
      boolean oldSupport = aar.toString().replace(File.separatorChar, '/').contains("/com/android/support/");
      if (Files.isDirectory(res) && hasFiles(res) && !oldSupport) {
        Path dst = resWork.resolve(dir.getFileName());
        copyTree(res, dst);
        resDirs.add(dst);
      }
      Path rtxt = dir.resolve("R.txt");
      if (Files.exists(rtxt) && Files.size(rtxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
    }
    for (Path aar : testAars) {
      Path dir = unpackAar(aar, work);
      extractJars(dir, Paths.get(options.get("testClasses")));
    }
    int changed = sanitize(resDirs);

    // packages of the project's own modules whose R the code names (one per line in the rPackages file)
    Path rPackages = Paths.get(options.getOrDefault("rPackages", "-"));
    if (Files.exists(rPackages)) for (String l : Files.readAllLines(rPackages)) if (!l.isBlank() && !l.startsWith("#")) packages.add(l.trim());
    String appPackage = manifestPackage(Paths.get(options.get("manifest")));
    packages.remove(appPackage);
    Path gen = Paths.get(options.get("gen"));
    deleteTree(gen); Files.createDirectories(gen);
    Path apk = Paths.get(options.get("apk"));
    Files.createDirectories(apk.getParent());

    List<String> cmd = new ArrayList<>(List.of(options.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "-M", options.get("manifest"), "-I", options.get("framework"), "-J", gen.toString(), "-F", apk.toString()));
    // -S order = precedence: the app's own res first, then libraries in Maven's resolution order
    if (Files.isDirectory(Paths.get(options.get("appRes")))) { cmd.add("-S"); cmd.add(options.get("appRes")); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (Files.isDirectory(Paths.get(options.getOrDefault("assets", "-")))) { cmd.add("-A"); cmd.add(options.get("assets")); }
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    System.out.println("[aar-prep] " + mainAars.size() + " main AARs, " + testAars.size() + " test AARs, "
        + resDirs.size() + " res dirs (" + changed + " files rewritten for aapt v1), R for " + (packages.size() + 1) + " packages");
    System.out.println("[aar-prep] " + String.join(" ", cmd));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    int rc = p.waitFor();
    if (!out.isBlank()) System.out.print(out);
    if (rc != 0) { System.err.println("[aar-prep] aapt failed with exit code " + rc); System.exit(rc); }
    Files.createDirectories(classesStamp.getParent()); Files.writeString(classesStamp, fp);
    Files.createDirectories(testStamp.getParent()); Files.writeString(testStamp, fp);
    Files.writeString(stamp, fp);
    System.out.println("[aar-prep] done in " + (System.currentTimeMillis() - t0) + " ms");
  }

  /** Arguments, this tool's source, AAR files and the app's manifest/res/assets, by path, size and mtime. */
  static String fingerprint(String[] args) throws IOException {
    StringBuilder sb = new StringBuilder(String.join("\n", args)).append('\n');
    List<Path> files = new ArrayList<>();
    if (options.containsKey("tool")) files.add(Paths.get(options.get("tool")));
    files.addAll(readList(options.get("mainAars"))); files.addAll(readList(options.get("testAars")));
    files.add(Paths.get(options.get("manifest"))); files.add(Paths.get(options.get("framework")));
    if (options.containsKey("rPackages")) files.add(Paths.get(options.get("rPackages")));
    for (String k : new String[] {"appRes", "assets"}) {
      Path d = Paths.get(options.getOrDefault(k, "-"));
      if (Files.isDirectory(d)) try (Stream<Path> s = Files.walk(d)) { s.filter(Files::isRegularFile).sorted().forEach(files::add); }
    }
    for (Path f : files) {
      sb.append(f);
      if (Files.exists(f)) sb.append(' ').append(Files.size(f)).append(' ').append(Files.getLastModifiedTime(f).toMillis());
      sb.append('\n');
    }
    return sb.toString();
  }

  static List<Path> readList(String file) throws IOException {
    if (file == null || !Files.exists(Paths.get(file))) return new ArrayList<>();
    String s = Files.readString(Paths.get(file)).trim();
    if (s.isEmpty()) return new ArrayList<>();
    return Arrays.stream(s.split(File.pathSeparator)).map(String::trim).filter(x -> x.endsWith(".aar"))
        .map(Paths::get).collect(Collectors.toCollection(ArrayList::new));
  }

  static Path unpackAar(Path aar, Path work) throws IOException {
    String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
    Path dir = work.resolve(name);
    unzip(aar, dir, n -> true);
    return dir;
  }

  static void extractJars(Path aarDir, Path classes) throws IOException {
    List<Path> jars = new ArrayList<>();
    if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
    Path libs = aarDir.resolve("libs");
    if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) { s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add); }
    for (Path j : jars)
      unzip(j, classes, n -> !n.equals("module-info.class") && !n.endsWith("/module-info.class")
          && !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"));
  }

  static void unzip(Path zip, Path dest, java.util.function.Predicate<String> keep) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      ZipEntry e;
      while ((e = zin.getNextEntry()) != null) {
        String n = e.getName();
        if (e.isDirectory() || !keep.test(n)) continue;
        Path out = dest.resolve(n).normalize();
        if (!out.startsWith(dest.normalize())) throw new IOException("bad zip entry " + n + " in " + zip);
        Files.createDirectories(out.getParent());
        Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static String manifestPackage(Path manifest) throws IOException {
    Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(Files.readString(manifest));
    if (!m.find()) throw new IOException("no package attribute in " + manifest);
    return m.group(1);
  }

  static final Pattern MACRO = Pattern.compile("\\s*<macro name=\"([^\"]+)\">(.*?)</macro>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  static final Pattern STYLEABLE = Pattern.compile("<declare-styleable.*?</declare-styleable>", Pattern.DOTALL);
  static final Pattern ATTR_IN_STYLEABLE = Pattern.compile("[ \\t]*<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?/>[ \\t]*\\r?\\n?");

  /** Rewrites aapt2-only res syntax into what aapt v1 accepts. Returns the number of files changed. */
  static int sanitize(List<Path> resDirs) throws IOException {
    Map<String, String> macros = new HashMap<>();
    Map<Path, String> texts = new LinkedHashMap<>();
    for (Path r : resDirs) try (Stream<Path> s = Files.walk(r)) {
      for (Path f : (Iterable<Path>) s.filter(x -> x.toString().endsWith(".xml"))::iterator) texts.put(f, Files.readString(f));
    }
    Map<Path, String> out = new LinkedHashMap<>();
    for (Map.Entry<Path, String> e : texts.entrySet()) {
      String t = e.getValue();
      boolean values = e.getKey().getParent().getFileName().toString().startsWith("values");
      if (values) {
        // <macro> (aapt2 only): remember the value, drop the element, expand @macro/ refs below
        Matcher m = MACRO.matcher(t);
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
        t = MACRO.matcher(t).replaceAll("");
        // <id name="x"/> shorthand (aapt2 only)
        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // fractions in <dimen> (aapt v1 allows them only in <item type="dimen">)
        t = t.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\">$2</item>");
        // declare-styleable: no format= on android: attrs, no duplicate attrs
        t = replaceAll(STYLEABLE, t, AarPrep::fixStyleable);
      } else {
        // aapt2 resolves forward @id/ references; aapt v1 wants @+id/
        t = t.replace("=\"@id/", "=\"@+id/");
      }
      out.put(e.getKey(), t);
    }
    int changed = 0;
    for (Map.Entry<Path, String> e : out.entrySet()) {
      String t = e.getValue();
      for (int i = 0; i < 10 && t.contains("@macro/"); i++) t = replaceAll(MACRO_REF, t, m -> {
        String v = macros.get(m.group(1));
        if (v == null) throw new IllegalStateException("undefined macro " + m.group(1) + " in " + e.getKey());
        return v;
      });
      if (!t.equals(texts.get(e.getKey()))) { Files.writeString(e.getKey(), t); changed++; }
    }
    return changed;
  }

  static String fixStyleable(Matcher sm) {
    String block = sm.group();
    Set<String> seen = new HashSet<>();
    return replaceAll(ATTR_IN_STYLEABLE, block, m -> {
      String name = m.group(1);
      if (!seen.add(name)) return "";
      String el = m.group();
      if (name.startsWith("android:")) el = el.replaceAll("\\s+format=\"[^\"]*\"", "");
      return el;
    });
  }

  static String replaceAll(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
    Matcher m = p.matcher(s);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
    m.appendTail(sb);
    return sb.toString();
  }

  static boolean hasFiles(Path dir) throws IOException {
    try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
  }

  static void copyTree(Path src, Path dst) throws IOException {
    try (Stream<Path> s = Files.walk(src)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = dst.resolve(src.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t); else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(x);
    }
  }
}
