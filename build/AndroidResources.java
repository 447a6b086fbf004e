// Resource step of the Maven pipeline (run with `java build/AndroidResources.java ...`, JDK 11+ single-file launch).
//
//  1. reads the ordered AAR list written by maven-dependency-plugin:build-classpath (consumers before their
//     dependencies), unpacks each AAR's res/ , assets/ and AndroidManifest.xml and reads its package;
//  2. merges the AAR manifests into the app manifest (${applicationId}, tools:node="remove"/"replace",
//     same-named components are merged child by child, e.g. Firebase's ComponentDiscoveryService meta-data);
//  3. runs Debian's aapt (v1):  aapt package -f -m --auto-add-overlay -M merged -I framework-res.apk
//        -S app/res -S aar1/res ... [-A assets] -J gen --extra-packages p1:p2:... -F resources.apk
//  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
//
// Options: --aapt --framework --package --extra-app-packages --manifest --res --aar-list --out --gen --test-config
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidResources {
  /**
   * The namespace URI of the android: prefix. The parser is namespace-aware, so getAttributeNS
   * matches by this URI whatever prefix a manifest declares.
   */
  static final String ANDROID = "http://schemas.android.com/apk/res/android";
  /**
   * The namespace URI of the tools: prefix. Its node="remove" and node="replace" attributes steer
   * the merge, and every tools attribute is stripped before writing.
   */
  static final String TOOLS = "http://schemas.android.com/tools";

  /**
   * Runs the steps in a fixed order: unpack, merge, aapt, check public ids, then write the test
   * config. A failing aapt ends the process with aapt's exit code, and a lost public id ends it
   * with 2.
   */
  public static void main(String[] a) throws Exception {
    Map<String, String> o = new HashMap<>();
    // Arguments are read in pairs, with the leading "--" dropped, so "--out build/x" stores
    // out=build/x. An unpaired last argument is ignored, and a repeated flag keeps its last value.
    for (int i = 0; i + 1 < a.length; i += 2) o.put(a[i].replaceFirst("^--", ""), a[i + 1]);
    String appPackage = req(o, "package");
    // The paths are made absolute because they are written into the aapt command and into the test
    // config, which may be read from another working directory.
    Path out = Paths.get(req(o, "out")).toAbsolutePath();
    Path gen = Paths.get(req(o, "gen")).toAbsolutePath();
    Path appRes = Paths.get(req(o, "res")).toAbsolutePath();
    Path appManifest = Paths.get(req(o, "manifest")).toAbsolutePath();
    Path testConfig = Paths.get(req(o, "test-config")).toAbsolutePath();

    // Output and gen are emptied first, so unpacked AARs and generated R files from an earlier run
    // cannot leak into this one.
    deleteTree(out);
    deleteTree(gen);
    Files.createDirectories(out);
    Files.createDirectories(gen);

    // 1. AARs in Maven class-path order
    String list = new String(Files.readAllBytes(Paths.get(req(o, "aar-list"))), StandardCharsets.UTF_8).trim();
    List<Path> aars = new ArrayList<>();
    // The list is split on the platform path separator, and only .aar entries are kept, in list
    // order. An empty list gives no AARs.
    for (String s : list.split(File.pathSeparator)) if (s.trim().endsWith(".aar")) aars.add(Paths.get(s.trim()));

    List<Path> resDirs = new ArrayList<>();
    List<Path> assetDirs = new ArrayList<>();
    List<Path> libManifests = new ArrayList<>();
    LinkedHashSet<String> packages = new LinkedHashSet<>();
    // Extra app packages may be separated by commas or colons, and blanks are dropped. They go in
    // first, so they lead the --extra-packages list.
    for (String p : o.getOrDefault("extra-app-packages", "").split("[,:]")) if (!p.isBlank()) packages.add(p.trim());
    LinkedHashSet<String> aarPackages = new LinkedHashSet<>();
    Set<String> referenced = new HashSet<>();
    StringBuilder index = new StringBuilder();
    for (Path aar : aars) {
      // The folder name is the file name without .aar, for example core-1.6.0.aar unpacks to
      // out/aar/core-1.6.0.
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = out.resolve("aar").resolve(name);
      // Only res/, assets/ and the manifest are unpacked. Classes are read from the archive itself
      // in referencedRPackages.
      unzip(aar, dir, e -> e.startsWith("res/") || e.startsWith("assets/") || e.equals("AndroidManifest.xml"));
      downgradeForAaptV1(dir.resolve("res"));
      Path mf = dir.resolve("AndroidManifest.xml");
      // An AAR without a manifest gets an empty package. It is then left out of the R candidates
      // and shows an empty package column in aars.tsv.
      String pkg = Files.exists(mf) ? parse(mf).getDocumentElement().getAttribute("package") : "";
      // A res folder counts only if it holds at least one regular file, so a res/ made only of
      // empty folders adds no -S argument.
      boolean hasRes = hasFiles(dir.resolve("res"));
      if (hasRes) resDirs.add(dir.resolve("res"));
      if (hasFiles(dir.resolve("assets"))) assetDirs.add(dir.resolve("assets"));
      if (Files.exists(mf)) libManifests.add(mf);
      // The app's own package is excluded because aapt already writes its R from -M.
      if (!pkg.isEmpty() && !pkg.equals(appPackage)) aarPackages.add(pkg);
      // References are pooled over all AARs, so a package whose R is named by any AAR's classes
      // qualifies.
      referenced.addAll(referencedRPackages(aar));
      // Each line is name, package, then "res" or "-", for example
      // "core-1.6.0<TAB>androidx.core<TAB>res".
      index.append(name).append('\t').append(pkg).append('\t').append(hasRes ? "res" : "-").append('\n');
    }
    Files.write(out.resolve("aars.tsv"), index.toString().getBytes(StandardCharsets.UTF_8));
    // R classes only for the AAR packages whose R is named in some AAR's bytecode (…/R$styleable etc.)
    for (String pkg : aarPackages) if (referenced.contains(pkg)) packages.add(pkg);
    // Lists the extra app packages first, then the referenced AAR packages, in the same order as
    // --extra-packages.
    Files.write(out.resolve("r-packages.txt"), String.join("\n", packages).getBytes(StandardCharsets.UTF_8));

    // 2. manifest merge
    Path merged = out.resolve("AndroidManifest.xml");
    mergeManifests(appManifest, libManifests, appPackage, merged);

    // merged assets (aapt v1 takes several -A, but keep one folder: first wins like Gradle's app-over-lib order)
    Path assets = null;
    if (!assetDirs.isEmpty()) {
      assets = out.resolve("assets");
      // The loop copies the last AAR first, and each earlier one overwrites it. If a.txt is in
      // AARs 1 and 3, AAR 1's copy remains. With consumers listed before dependencies, the
      // consumer wins.
      for (int i = assetDirs.size() - 1; i >= 0; i--) copyTree(assetDirs.get(i), assets);
    }

    // 3. aapt
    Path apk = out.resolve("resources.apk");
    // -f overwrites an existing apk, -m writes R.java into package folders under -J, and
    // --auto-add-overlay lets later -S folders add resources the first one lacks.
    List<String> cmd = new ArrayList<>(List.of(req(o, "aapt"), "package", "-f", "-m", "--auto-add-overlay",
        "-M", merged.toString(), "-I", req(o, "framework"), "-J", gen.toString(), "-F", apk.toString()));
    // aapt v1 gives earlier -S folders precedence. The app's res comes first, then the AARs in
    // class-path order, so the app overrides a library and a consumer overrides its dependency.
    if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (assets != null) { cmd.add("-A"); cmd.add(assets.toString()); }
    // aapt writes an R class for each package in this colon-joined list, using the same ids as the
    // app's R.
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    // The command is saved before the run, so the failure message below can point at it.
    Files.write(out.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd).getBytes(StandardCharsets.UTF_8));
    // stderr is merged into stdout and both go to aapt.log, which is printed only when aapt fails.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.resolve("aapt.log").toFile()).start();
    int rc = p.waitFor();
    if (rc != 0) {
      System.err.println(new String(Files.readAllBytes(out.resolve("aapt.log")), StandardCharsets.UTF_8));
      System.err.println("aapt failed (exit " + rc + "); command in " + out.resolve("aapt-command.txt"));
      System.exit(rc);
    }

    // 3b. every <public> of the app must keep its id in the final table
    verifyPublicIds(req(o, "aapt"), apk, appRes, appPackage, out);

    // 4. Robolectric build-system API (read by org.robolectric.internal.DefaultManifestFactory)
    Files.createDirectories(testConfig.getParent());
    // The apk and merged paths are absolute because out was made absolute.
    String props = "# written by build/AndroidResources.java\n"
        + "android_resource_apk=" + apk + "\n"
        + "android_merged_manifest=" + merged + "\n"
        + "android_custom_package=" + appPackage + "\n";
    Files.write(testConfig, props.getBytes(StandardCharsets.UTF_8));
    // Verbose output turns on with the system property -Dverbose=true or with a "--verbose
    // <value>" pair.
    if (Boolean.getBoolean("verbose") || o.containsKey("verbose"))
      System.out.println("aapt: " + aars.size() + " AARs, " + resDirs.size() + " res dirs, " + packages.size() + " extra packages -> " + apk);
  }

  // ---------------------------------------------------------------- checks
  static void verifyPublicIds(String aapt, Path apk, Path appRes, String appPackage, Path out) throws Exception {
    // A TreeMap sorts the expected entries by hex id, so any report of missing ids is in id order.
    Map<String, String> expected = new TreeMap<>();
    if (!Files.isDirectory(appRes)) return;
    try (Stream<Path> s = Files.walk(appRes)) {
      // Every file named public.xml under the app's res is read, whatever its values-* folder.
      for (Path f : (Iterable<Path>) s.filter(p -> p.getFileName().toString().equals("public.xml"))::iterator) {
        for (Element e : descendants(parse(f).getDocumentElement())) {
          // A <public> entry without an id is skipped, because it pins nothing.
          if (!e.getTagName().equals("public") || e.getAttribute("id").isEmpty()) continue;
          // Long.decode accepts hex or decimal. "0x7F010000" becomes the key "0x7f010000", and the
          // value becomes "<package>:<type>/<name>".
          expected.put(String.format("0x%08x", Long.decode(e.getAttribute("id"))),
              appPackage + ":" + e.getAttribute("type") + "/" + e.getAttribute("name"));
        }
      }
    }
    if (expected.isEmpty()) return;
    // The dump is read fully before waitFor, so a full output pipe cannot stall the child process.
    Process p = new ProcessBuilder(aapt, "dump", "resources", apk.toString()).redirectErrorStream(true).start();
    String dump = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    p.waitFor();
    Files.write(out.resolve("resources-dump.txt"), dump.getBytes(StandardCharsets.UTF_8));
    List<String> bad = new ArrayList<>();
    // Each pinned id must appear in a line "spec resource <id> <package>:<type>/<name>:". A
    // mismatched name or id counts as missing.
    for (Map.Entry<String, String> x : expected.entrySet())
      if (!dump.contains("spec resource " + x.getKey() + " " + x.getValue() + ":")) bad.add(x.getKey() + " " + x.getValue());
    if (!bad.isEmpty()) {
      System.err.println("public ids not in the final resource table: " + bad);
      System.exit(2);
    }
  }

  /** packages X for which some class of the AAR names X/R$<type> (constant pool scan of classes.jar and libs/*.jar) */
  static Set<String> referencedRPackages(Path aar) throws IOException {
    // Classes are matched as text, not parsed as bytecode.
    Set<String> r = new HashSet<>();
    // The pattern finds an internal class name such as "androidx/core/R$styleable" and captures
    // "androidx/core", which is stored as "androidx.core". Only lower-case type names are matched.
    java.util.regex.Pattern pat = java.util.regex.Pattern.compile("([A-Za-z0-9_/]+)/R\\$[a-z]+");
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries())) {
        // Only classes.jar and jars directly under libs/ are scanned.
        if (!(e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar"))) continue;
        // The nested jar is streamed straight from the AAR, without being unpacked to disk.
        try (ZipInputStream j = new ZipInputStream(z.getInputStream(e))) {
          for (ZipEntry c; (c = j.getNextEntry()) != null; ) {
            if (!c.getName().endsWith(".class")) continue;
            // ISO-8859-1 maps every byte to one char, so binary class files decode without errors
            // and the ASCII names in their constant pools stay intact for the regex.
            String text = new String(j.readAllBytes(), StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher m = pat.matcher(text);
            while (m.find()) r.add(m.group(1).replace('/', '.'));
          }
        }
      }
    }
    return r;
  }

  // ---------------------------------------------------------------- aapt2-only syntax -> aapt v1
  /** AARs built by AGP 3+/aapt2 may use the short form <id name="x"/> in values files; aapt v1 only knows
   *  <item type="id" name="x"/> ("Found tag id where item is expected"). */
  static void downgradeForAaptV1(Path res) throws IOException {
    // An AAR without res/ has nothing to rewrite.
    if (!Files.isDirectory(res)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      // Only .xml files whose direct parent folder starts with "values" are rewritten, for example
      // values/ids.xml or values-v21/x.xml.
      files = s.filter(p -> p.getParent().getFileName().toString().startsWith("values") && p.toString().endsWith(".xml"))
          .collect(Collectors.toList());
    }
    for (Path f : files) {
      String t = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
      // The tag must be followed by whitespace, so `<id name="x"/>` becomes `<item type="id"
      // name="x"/>`, while tags like <ids> or <identifier> are untouched. The whitespace character
      // is kept.
      String u = t.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");
      // A file is written back only when something changed.
      if (!u.equals(t)) Files.write(f, u.getBytes(StandardCharsets.UTF_8));
    }
  }

  // ---------------------------------------------------------------- manifest merging
  static void mergeManifests(Path app, List<Path> libs, String appPackage, Path outFile) throws Exception {
    Document doc = parse(app);
    Element root = doc.getDocumentElement();
    // aapt needs a package attribute on the merged manifest, so the app's package is filled in
    // when the manifest lacks one.
    if (root.getAttribute("package").isEmpty()) root.setAttribute("package", appPackage);
    Element appApp = child(root, "application");
    // The app always gets an <application>, so library components have somewhere to merge.
    if (appApp == null) { appApp = doc.createElement("application"); root.appendChild(appApp); }

    // elements the app removes with tools:node="remove"
    Set<String> removed = new HashSet<>();
    // Removals are collected before any library is read, keyed by key(), so a library element with
    // the same tag and android:name is never added.
    for (Element e : descendants(root)) if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) removed.add(key(e));

    for (Path lib : libs) {
      // ${applicationId} is replaced as text before parsing, so it is replaced in any attribute or
      // text.
      String text = new String(Files.readAllBytes(lib), StandardCharsets.UTF_8).replace("${applicationId}", appPackage);
      Document ld = parseString(text);
      Element lroot = ld.getDocumentElement();
      for (Element e : children(lroot)) {
        String tag = e.getTagName();
        if (tag.equals("application")) {
          // application attributes the app does not set (e.g. android:appComponentFactory from androidx.core)
          NamedNodeMap at = e.getAttributes();
          // Only android: attributes the app's <application> lacks are copied. The app's values,
          // and those of libraries earlier in the list, win.
          for (int i = 0; i < at.getLength(); i++) {
            Attr x = (Attr) at.item(i);
            if (ANDROID.equals(x.getNamespaceURI()) && !appApp.hasAttributeNS(ANDROID, x.getLocalName()))
              appApp.setAttributeNS(ANDROID, "android:" + x.getLocalName(), x.getValue());
          }
          for (Element c : children(e)) mergeInto(doc, appApp, c, removed);
        } else if (tag.equals("uses-sdk")) {
          // the app's uses-sdk wins
        } else {
          // Other top-level elements, such as permissions or <queries>, merge under the root by
          // key().
          mergeInto(doc, root, e, removed);
        }
      }
    }
    // drop tools:node="remove" elements and every tools: attribute
    for (Element e : descendants(root)) {
      // This removes the app's own remove-marked elements. Library ones were never imported.
      if ("remove".equals(e.getAttributeNS(TOOLS, "node")) && e.getParentNode() != null) e.getParentNode().removeChild(e);
    }
    // tools attributes are stripped only after merging, because mergeInto still reads tools:node.
    for (Element e : descendants(root)) stripTools(e);
    root.removeAttribute("xmlns:tools");

    // Leftover whitespace text would be printed alongside the transformer's new indentation, so it
    // goes first, along with comments.
    removeWhitespace(root);
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    Files.createDirectories(outFile.getParent());
    try (OutputStream os = Files.newOutputStream(outFile)) { t.transform(new DOMSource(doc), new StreamResult(os)); }
  }

  /** adds lib element e under parent, or merges it into an existing element with the same tag + android:name */
  static void mergeInto(Document doc, Element parent, Element e, Set<String> removed) {
    // A library element that marks itself tools:node="remove" is dropped, together with its
    // children.
    if ("remove".equals(e.getAttributeNS(TOOLS, "node"))) return;
    String k = key(e);
    if (removed.contains(k)) return;
    Element existing = null;
    // Only direct children of parent are compared, and the first one with an equal key is used.
    for (Element c : children(parent)) if (key(c).equals(k)) { existing = c; break; }
    // A new element is deep-copied into the app document with all its children.
    if (existing == null) { parent.appendChild(doc.importNode(e, true)); return; }
    // If the existing element has tools:node="replace", it is kept whole and the library's
    // attributes and children are ignored.
    if ("replace".equals(existing.getAttributeNS(TOOLS, "node"))) return;
    NamedNodeMap at = e.getAttributes();
    for (int i = 0; i < at.getLength(); i++) {
      Attr x = (Attr) at.item(i);
      // The existing element's attributes win. Only missing android: attributes are added.
      if (ANDROID.equals(x.getNamespaceURI()) && !existing.hasAttributeNS(ANDROID, x.getLocalName()))
        existing.setAttributeNS(ANDROID, "android:" + x.getLocalName(), x.getValue());
    }
    // Children merge recursively. A service carrying meta-data A in one manifest and meta-data B
    // in another ends with both.
    for (Element c : children(e)) mergeInto(doc, existing, c, removed);
  }

  /** tag + android:name; elements without a name (intent-filter, ...) are keyed by their content */
  static String key(Element e) {
    // A named element is keyed by tag and name, for example "activity|com.x.Main".
    String n = e.getAttributeNS(ANDROID, "name");
    if (!n.isEmpty()) return e.getTagName() + "|" + n;
    // Each manifest has one <queries> and one <application>, so they are keyed by tag alone and
    // merge into one.
    if (e.getTagName().equals("queries") || e.getTagName().equals("application")) return e.getTagName();
    StringBuilder sb = new StringBuilder();
    // Unnamed elements are keyed by their full content, so identical intent-filters collapse into
    // one and differing ones are both kept.
    signature(e, sb);
    return sb.toString();
  }

  /**
   * Builds a text form such as
   * "intent-filter[]{action[android:name=android.intent.action.MAIN]{}}". It includes prefixed
   * attribute names, namespace declarations, and all descendants.
   */
  static void signature(Element e, StringBuilder sb) {
    sb.append(e.getTagName()).append('[');
    NamedNodeMap at = e.getAttributes();
    List<String> l = new ArrayList<>();
    for (int i = 0; i < at.getLength(); i++) l.add(at.item(i).getNodeName() + "=" + at.item(i).getNodeValue());
    // Attributes are sorted, so two elements that differ only in attribute order get the same
    // signature.
    Collections.sort(l);
    sb.append(String.join(",", l)).append("]{");
    for (Element c : children(e)) signature(c, sb);
    sb.append('}');
  }

  static void removeWhitespace(Node n) {
    for (Node c = n.getFirstChild(); c != null; ) {
      // The next sibling is saved first, because removing c clears its sibling link.
      Node next = c.getNextSibling();
      if (c.getNodeType() == Node.TEXT_NODE && c.getNodeValue().trim().isEmpty()) n.removeChild(c);
      else if (c.getNodeType() == Node.COMMENT_NODE) n.removeChild(c);
      else removeWhitespace(c);
      c = next;
    }
  }

  static void stripTools(Element e) {
    NamedNodeMap at = e.getAttributes();
    // The loop runs backwards because the NamedNodeMap is live, and a removal shifts the later
    // indices.
    for (int i = at.getLength() - 1; i >= 0; i--) {
      Attr x = (Attr) at.item(i);
      if (TOOLS.equals(x.getNamespaceURI()) || "xmlns:tools".equals(x.getName())) e.removeAttributeNode(x);
    }
  }

  // ---------------------------------------------------------------- helpers
  static List<Element> children(Element e) {
    List<Element> r = new ArrayList<>();
    // Only element children are kept, in document order. The list is a snapshot, so callers may
    // change the tree while looping.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
    return r;
  }

  static Element child(Element e, String tag) {
    for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
    return null;
  }

  static List<Element> descendants(Element e) {
    List<Element> r = new ArrayList<>();
    // "*" matches every descendant in document order, but not e itself. The NodeList is live, so
    // it is copied, and removals made while looping do not shift it.
    NodeList nl = e.getElementsByTagName("*");
    for (int i = 0; i < nl.getLength(); i++) r.add((Element) nl.item(i));
    return r;
  }

  static Document parse(Path p) throws Exception {
    return parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
  }

  static Document parseString(String s) throws Exception {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for the getAttributeNS and getNamespaceURI checks on android:
    // and tools:.
    f.setNamespaceAware(true);
    return f.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
  }

  interface Filter { boolean take(String entry); }

  static void unzip(Path zip, Path dest, Filter f) throws IOException {
    try (ZipInputStream z = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        // Folder entries are skipped, and folders are created on demand for each file.
        if (e.isDirectory() || !f.take(e.getName())) continue;
        Path t = dest.resolve(e.getName()).normalize();
        // After normalizing, an entry name that resolves outside dest, such as one with "../",
        // stops the unpack with an IOException.
        if (!t.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        Files.createDirectories(t.getParent());
        // Copies the current entry's bytes from the stream and overwrites any earlier file.
        Files.copy(z, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static boolean hasFiles(Path d) throws IOException {
    if (!Files.isDirectory(d)) return false;
    // True if any regular file lies anywhere below d.
    try (Stream<Path> s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      // The walk visits a folder before its contents, so each target folder exists before its
      // files are copied. The root relativizes to "" and maps to `to` itself.
      for (Path p : (Iterable<Path>) s::iterator) {
        // The relative path is resolved as a string, so source and target may belong to different
        // file systems.
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    // Reverse order puts every path after its children, so each folder is empty when it is
    // deleted.
    try (Stream<Path> s = Files.walk(d)) {
      for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
    }
  }

  static String req(Map<String, String> o, String k) {
    String v = o.get(k);
    // A missing required flag stops the run with its name, for example "missing --aapt".
    if (v == null) throw new IllegalArgumentException("missing --" + k);
    return v;
  }
}
