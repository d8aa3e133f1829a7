// The build's own step before compiling (run by exec-maven-plugin in generate-sources):
// merges the AARs' classes into target/classes, links the app's and the AARs' resources with aapt
// into a resources apk, and writes the R classes.
// Arguments: <project dir> <android-all jar>
import java.io.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class Prepare {
    /**
     * Set at the start of main and read by every later step, so no helper works before main has
     * assigned them.
     */
    static Path base, target;

    /**
     * The steps must run in this order. link needs the framework apk and the staged resources, and
     * writeRClasses reads the R.txt that link leaves in target/r-symbols.
     */
    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // An apk left by an earlier run is reused, so android-all is read only when
        // target/framework/framework-res.apk is missing.
        Path framework = frameworkApk(Paths.get(args[1]));
        List<Aar> aars = unpackAars();
        Path res = stageAppRes();
        link(framework, res, aars);
        writeRClasses(aars);
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Writes a properties file under target/test-classes whose android_resource_apk entry is
        // the absolute path of the apk that link writes with -F.
        Files.writeString(config, "android_resource_apk=" + target.resolve("stealthtalk-res.apk") + "\n");
    }

    // ---------------------------------------------------------------- AARs

    record Aar(String pkg, Path dir) {}

    /**
     * Each AAR in target/aars is extracted once into target/aar/<name>. Its classes.jar and any
     * jars in libs are then unpacked into target/classes on every run. The package is read from
     * the manifest, or null when it has none.
     */
    static List<Aar> unpackAars() throws IOException {
        Path classes = target.resolve("classes"), out = target.resolve("aar");
        Files.createDirectories(classes);
        List<Aar> aars = new ArrayList<>();
        List<Path> files;
        // The sorted listing fixes the order, so when two jars hold the same class name, the later
        // AAR's copy overwrites the earlier one.
        try (Stream<Path> s = Files.list(target.resolve("aars"))) { files = s.sorted().collect(Collectors.toList()); }
        for (Path aar : files) {
            // Only a trailing .aar is cut, so lib-1.0.aar extracts to target/aar/lib-1.0.
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = out.resolve(name);
            // An existing directory counts as already extracted and fixed, so fixLibraryRes never
            // rewrites the same files twice. Deleting the directory makes both steps run again.
            if (!Files.exists(dir)) {
                unzip(Files.newInputStream(aar), dir, n -> true);
                fixLibraryRes(dir.resolve("res"));
            }
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
            for (Path jar : jars)
                unzip(Files.newInputStream(jar), classes, n -> n.endsWith(".class") && !n.startsWith("META-INF/versions") && !n.equals("module-info.class") || n.matches("META-INF/[^/]*\\.kotlin_module"));
            // A text search, not an XML parse: the first package="..." anywhere in the manifest
            // wins.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            aars.add(new Aar(m.find() ? m.group(1) : null, dir));
        }
        return aars;
    }

    interface NameFilter { boolean take(String name); }

    /**
     * Each file entry the filter accepts goes to the same relative path under dir, replacing
     * existing files. Directory entries are skipped because parents are created per file. Closing
     * the ZipInputStream also closes the passed stream.
     */
    static void unzip(InputStream in, Path dir, NameFilter filter) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !filter.take(e.getName())) continue;
                Path p = dir.resolve(e.getName()).normalize();
                // A name such as ../x normalizes to a path outside dir and is skipped.
                if (!p.startsWith(dir)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(zip, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Rewrites the aapt2-only constructs of AAR resources into forms aapt v1 reads. */
    static void fixLibraryRes(Path res) throws IOException {
        // An AAR without a res directory needs no changes.
        if (!Files.isDirectory(res)) return;
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) { xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        // Macros from all files are collected before any file is rewritten, so a reference
        // resolves even when its macro is defined in another file. A later definition with the
        // same name replaces the earlier one.
        Map<String, String> macros = new HashMap<>();
        // Matches a one-piece <macro> element and the whitespace after it. The value cannot
        // contain '<', so a macro with nested markup is not collected.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>\\s*");
        for (Path p : xmls) {
            Matcher m = macro.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path p : xmls) {
            String s = Files.readString(p), t = s;
            // The parent directory's name decides which rewrites apply. values and its qualified
            // forms such as values-v21 get the values rewrites; layout and its forms get the id
            // rewrite.
            if (p.getParent().getFileName().toString().startsWith("values")) {
                t = macro.matcher(t).replaceAll("");
                // This and the next line turn both the self-closing and the empty-body <id> forms
                // into the same <item type="id">.
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                t = t.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
                // For example, <dimen name="w">50%</dimen> becomes a dimen item with format
                // fraction holding 50%. A dimen without a trailing % is left alone.
                t = t.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                // Inside each opening <attr> tag that names an android: attribute, format="..." is
                // removed. quoteReplacement stops a $ or \ in the tag text from being read as a
                // group reference.
                t = Pattern.compile("<attr [^>]*name=\"android:[^>]*>").matcher(t).replaceAll(m -> Matcher.quoteReplacement(m.group().replaceAll(" format=\"[^\"]*\"", "")));
            } else if (p.getParent().getFileName().toString().startsWith("layout")) {
                t = t.replace("\"@id/", "\"@+id/");
            }
            // References are replaced in element text, where a '<' follows directly, and in quoted
            // attribute values. With macro pad = 8dp, >@macro/pad< becomes >8dp< and "@macro/pad"
            // becomes "8dp".
            for (Map.Entry<String, String> e : macros.entrySet()) t = t.replace("@macro/" + e.getKey() + "<", e.getValue() + "<").replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
            if (!t.equals(s)) Files.writeString(p, t);
        }
    }

    // ---------------------------------------------------------------- framework table for aapt -I

    /**
     * aapt v1 cannot read android-all's resources.arsc as it is: it is rewritten into the old layout
     * (dense type chunks with 32-bit entry offsets and full entries, staged-alias chunks dropped).
     */
    static Path frameworkApk(Path androidAll) throws IOException {
        Path apk = target.resolve("framework/framework-res.apk");
        if (Files.exists(apk)) return apk;
        Files.createDirectories(apk.getParent());
        byte[] arsc = null, manifest = null;
        // The jar is scanned once and both entries are read in full; if an entry name appears
        // twice, the later copy is kept.
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(Files.newInputStream(androidAll)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("resources.arsc")) arsc = zip.readAllBytes();
                if (e.getName().equals("AndroidManifest.xml")) manifest = zip.readAllBytes();
            }
        }
        // The table is little-endian, so every buffer in the rewrite is set to that order.
        byte[] table = rewriteTable(ByteBuffer.wrap(arsc).order(ByteOrder.LITTLE_ENDIAN));
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            out.write(manifest);
            out.closeEntry();
            out.putNextEntry(new ZipEntry("resources.arsc"));
            out.write(table);
            out.closeEntry();
        }
        return apk;
    }

    /**
     * Each chunk gives its type in its first 2 bytes, its header size at offset 2 and its total
     * size at offset 4. Top-level chunks after the table header are walked by these sizes. Chunks
     * of type 0x0200 go through rewritePackage, all others are copied unchanged, and withHeader
     * then sets the new total size.
     */
    static byte[] rewriteTable(ByteBuffer in) throws IOException {
        int headerSize = in.getShort(2) & 0xffff, size = in.getInt(4);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int pos = headerSize; pos < size; ) {
            int type = in.getShort(pos) & 0xffff, chunkSize = in.getInt(pos + 4);
            body.write(type == 0x0200 ? rewritePackage(slice(in, pos, chunkSize)) : bytes(in, pos, chunkSize));
            pos += chunkSize;
        }
        return withHeader(bytes(in, 0, headerSize), body.toByteArray());
    }

    /**
     * Walks the chunks inside one package. Chunks of type 0x0202 are copied and also record, for
     * the type id at offset 8, the entry count at offset 12. Chunks of type 0x0201 are rebuilt by
     * rewriteType, chunks of type 0x0206 are left out, and the rest are copied.
     */
    static byte[] rewritePackage(ByteBuffer in) throws IOException {
        int headerSize = in.getShort(2) & 0xffff, size = in.getInt(4);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A type's count must be recorded before a sparse type chunk of that id needs it. A
        // missing count makes get return null, and unboxing that null in rewriteType throws.
        Map<Integer, Integer> specCounts = new HashMap<>();
        for (int pos = headerSize; pos < size; ) {
            int type = in.getShort(pos) & 0xffff, chunkSize = in.getInt(pos + 4);
            if (type == 0x0202) specCounts.put(in.get(pos + 8) & 0xff, in.getInt(pos + 12));
            if (type == 0x0201) body.write(rewriteType(slice(in, pos, chunkSize), specCounts));
            else if (type != 0x0206) body.write(bytes(in, pos, chunkSize));
            pos += chunkSize;
        }
        return withHeader(bytes(in, 0, headerSize), body.toByteArray());
    }

    /**
     * Builds a type chunk with one 32-bit offset for each entry id from 0 to total-1, using -1 for
     * an absent entry, followed by the entry records in id order. The flags select which of three
     * forms the input offset table has.
     */
    static byte[] rewriteType(ByteBuffer in, Map<Integer, Integer> specCounts) {
        int headerSize = in.getShort(2) & 0xffff, flags = in.get(9) & 0xff, count = in.getInt(12), entriesStart = in.getInt(16);
        // With flag 0x01, the chunk lists only the entries that exist, so the full length comes
        // from the spec count of its type id.
        int total = (flags & 0x01) != 0 ? specCounts.get(in.get(8) & 0xff) : count;
        int[] offsets = new int[total];
        Arrays.fill(offsets, -1);
        // A plain 32-bit slot is copied as it is; its absent marker 0xffffffff already reads as -1
        // in a Java int.
        for (int i = 0; i < count; i++) {
            if ((flags & 0x01) != 0) {
                int e = in.getInt(headerSize + 4 * i);
                // Each slot holds the id in its low 16 bits and the offset divided by 4 in its
                // high 16 bits. For example, 0x00030005 puts id 5 at byte offset 12.
                offsets[e & 0xffff] = (e >>> 16) * 4;
            } else if ((flags & 0x02) != 0) {
                int o = in.getShort(headerSize + 2 * i) & 0xffff;
                // 16-bit slots hold the offset divided by 4, with 0xffff meaning absent: 3 gives
                // 12 and 0xffff gives -1.
                offsets[i] = o == 0xffff ? -1 : o * 4;
            } else offsets[i] = in.getInt(headerSize + 4 * i);
        }
        ByteArrayOutputStream entries = new ByteArrayOutputStream();
        int[] newOffsets = new int[total];
        for (int i = 0; i < total; i++) {
            if (offsets[i] < 0) { newOffsets[i] = -1; continue; }
            // New offsets count from the start of the rebuilt entry area, so they rise in id
            // order.
            newOffsets[i] = entries.size();
            int p = entriesStart + offsets[i];
            // p is relative to entriesStart. The entry's first 16 bits are read as its size and
            // the next 16 bits as its flags.
            int entrySize = in.getShort(p) & 0xffff, entryFlags = in.getShort(p + 2) & 0xffff;
            // A flag-0x08 entry is 8 bytes and is expanded to 16. First comes a header of size 8
            // whose flags keep bits 0 to 2 and whose key is the value read as entrySize. Then
            // comes a value of size 8, a zero byte, a type byte taken from the flags' high byte,
            // and the 4 data bytes at p+4.
            if ((entryFlags & 0x08) != 0) {
                ByteBuffer b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                b.putShort((short) 8).putShort((short) (entryFlags & 0x07)).putInt(entrySize);
                b.putShort((short) 8).put((byte) 0).put((byte) (entryFlags >>> 8)).putInt(in.getInt(p + 4));
                entries.writeBytes(b.array());
            } else if ((entryFlags & 0x01) != 0) {
                // With flag 0x01, n 12-byte records follow the header, so entrySize 16 with n 3
                // copies 52 bytes. An entry with neither flag is copied as its header plus 8
                // bytes.
                int n = in.getInt(p + 12);
                entries.writeBytes(bytes(in, p, entrySize + 12 * n));
            } else entries.writeBytes(bytes(in, p, entrySize + 8));
        }
        ByteBuffer head = ByteBuffer.wrap(bytes(in, 0, headerSize)).order(ByteOrder.LITTLE_ENDIAN);
        // The copied header gets its flags cleared, its count set to total and its entriesStart
        // moved past the new offset table. For example, header size H with total 10 gives H+40.
        head.put(9, (byte) 0).putInt(12, total).putInt(16, headerSize + 4 * total);
        ByteBuffer out = ByteBuffer.allocate(headerSize + 4 * total + entries.size()).order(ByteOrder.LITTLE_ENDIAN);
        out.put(head.array());
        for (int o : newOffsets) out.putInt(o);
        out.put(entries.toByteArray());
        out.putInt(4, out.capacity());
        return out.array();
    }

    /**
     * Copies the range, so offsets inside the slice start at 0; wrap returns a big-endian buffer,
     * which is why the order is set again.
     */
    static ByteBuffer slice(ByteBuffer b, int pos, int len) {
        return ByteBuffer.wrap(bytes(b, pos, len)).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] bytes(ByteBuffer b, int pos, int len) {
        byte[] a = new byte[len];
        // The absolute get leaves the buffer's position as it was, so ranges can be read in any
        // order.
        b.get(pos, a);
        return a;
    }

    /**
     * Joins a copied chunk header and a new body, then writes the combined length into the size
     * field at offset 4. The other header fields keep their old values.
     */
    static byte[] withHeader(byte[] header, byte[] body) {
        ByteBuffer out = ByteBuffer.allocate(header.length + body.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put(header).put(body);
        out.putInt(4, out.capacity());
        return out.array();
    }

    // ---------------------------------------------------------------- app resources and linking

    /** aapt v1 has no navigation type: graphs are linked as xml, and R.navigation is written with their ids. */
    static Path stageAppRes() throws IOException {
        // target/res-staged is rebuilt from scratch on every run, so files removed from
        // src/main/res do not stay behind. Without src/main/res, an empty directory is still
        // passed to link.
        Path src = base.resolve("src/main/res"), out = target.resolve("res-staged");
        deleteTree(out);
        Files.createDirectories(out);
        if (!Files.isDirectory(src)) return out;
        List<Path> files;
        try (Stream<Path> s = Files.walk(src)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            // Only a leading navigation is renamed, so navigation-v21/g.xml lands in
            // xml-v21/g.xml.
            String rel = src.relativize(f).toString().replaceFirst("^navigation", "xml");
            Path p = out.resolve(rel);
            Files.createDirectories(p.getParent());
            // aapt v1 takes a forward reference to an id only in the "@+id/" form.
            String text = f.toString().endsWith(".xml") ? Files.readString(f).replace("@navigation/", "@xml/") : null;
            // Non-XML files are copied byte for byte. XML files are written as text with
            // @navigation/ turned into @xml/, and files under layout directories also get the id
            // form.
            if (text == null) Files.copy(f, p);
            else Files.writeString(p, rel.startsWith("layout") ? text.replace("\"@id/", "\"@+id/") : text);
        }
        return out;
    }

    /**
     * Runs aapt v1 with the app manifest, the rewritten framework apk as the include, and the
     * staged app resources followed by each AAR's res. Assets are added when present. It writes R
     * sources, the resources apk and R.txt into target.
     */
    static void link(Path framework, Path res, List<Aar> aars) throws Exception {
        Path gen = target.resolve("generated-sources/r"), symbols = target.resolve("r-symbols");
        // Old generated sources are removed, so no stale R.java from an earlier run survives.
        deleteTree(gen);
        Files.createDirectories(gen);
        Files.createDirectories(symbols);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework.toString(), "-S", res.toString()));
        // AAR res directories are added after the app's, in the file-name order that unpackAars
        // returned.
        for (Aar a : aars) if (Files.isDirectory(a.dir.resolve("res"))) { cmd.add("-S"); cmd.add(a.dir.resolve("res").toString()); }
        if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", target.resolve("stealthtalk-res.apk").toString(), "--output-text-symbols", symbols.toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit from aapt throws, which stops main before any R class is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    // ---------------------------------------------------------------- R classes

    static void writeRClasses(List<Aar> aars) throws IOException {
        // Writes R sources built from the linked R.txt, so every package written here uses the
        // same final ids.
        Path gen = target.resolve("generated-sources/r");
        // type -> name -> value line ("int id x 0x7f..." or "int[] styleable X { ... }")
        Map<String, Map<String, String[]>> linked = readSymbols(target.resolve("r-symbols/R.txt"));
        // Each navigation file was linked as an xml resource with the same base name, so its xml
        // line is reused. For example, navigation/main.xml gives R.navigation.main the value of
        // R.xml.main. Files without an xml symbol are skipped.
        Map<String, String[]> xml = linked.getOrDefault("xml", Map.of()), nav = new TreeMap<>();
        try (Stream<Path> s = Files.exists(base.resolve("src/main/res/navigation")) ? Files.list(base.resolve("src/main/res/navigation")) : Stream.empty()) {
            s.forEach(f -> { String n = f.getFileName().toString().replaceFirst("\\.xml$", ""); if (xml.containsKey(n)) nav.put(n, xml.get(n)); });
        }
        // The xml type stays in the map as well, so R.xml.x and R.navigation.x hold one id.
        linked.put("navigation", nav);
        writeR(gen, "com.app.stealthtalk", linked, Set.of());
        writeR(gen, "com.im.stealthtalk", linked, Set.of());
        // Keyed by package in a TreeMap, so AARs that share a package merge into one R.
        Map<String, Map<String, Map<String, String[]>>> byPackage = new TreeMap<>();
        for (Aar a : aars) {
            Path rtxt = a.dir.resolve("R.txt");
            // An AAR with no manifest package or no R.txt gets no R class.
            if (a.pkg == null || !Files.exists(rtxt)) continue;
            Map<String, Map<String, String[]>> own = byPackage.computeIfAbsent(a.pkg, k -> new TreeMap<>());
            // Keeps only the names the AAR's own R.txt lists, with values from the linked table;
            // names missing from that table are dropped. Values from the AAR's own R.txt are never
            // written.
            readSymbols(rtxt).forEach((type, names) -> names.keySet().forEach(n -> {
                String[] v = linked.getOrDefault(type, Map.of()).get(n);
                if (v != null) own.computeIfAbsent(type, k -> new TreeMap<>()).put(n, v);
            }));
        }
        for (Map.Entry<String, Map<String, Map<String, String[]>>> e : byPackage.entrySet())
            writeR(gen, e.getKey(), e.getValue(), committedNested(e.getKey()));
    }

    /** Nested R classes that the first commit holds as sources (androidx/**\/R$x.java) keep their own ids. */
    static Set<String> committedNested(String pkg) {
        // Lists src/main/java/<package path> and strips R$ and .java from matching files, so
        // R$attr.java yields attr. Those nested classes are left out of the generated R. An
        // IOException is rethrown unchecked.
        Path dir = base.resolve("src/main/java").resolve(pkg.replace('.', '/'));
        Set<String> out = new HashSet<>();
        try (Stream<Path> s = Files.isDirectory(dir) ? Files.list(dir) : Stream.empty()) {
            s.map(p -> p.getFileName().toString()).filter(n -> n.startsWith("R$") && n.endsWith(".java"))
                    .forEach(n -> out.add(n.substring(2, n.length() - 5)));
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return out;
    }

    /**
     * Each line holds a Java type, a resource type, a name and a value. The split limit of 4 keeps
     * a styleable array whole: "int[] styleable Foo { 0x7f010000, 0x7f010001 }" gives styleable,
     * Foo and ["int[]", "{ 0x7f010000, 0x7f010001 }"]. Shorter lines are skipped, and a repeated
     * name keeps its last line.
     */
    static Map<String, Map<String, String[]>> readSymbols(Path rtxt) throws IOException {
        Map<String, Map<String, String[]>> out = new TreeMap<>();
        for (String line : Files.readAllLines(rtxt)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            out.computeIfAbsent(f[1], k -> new TreeMap<>()).put(f[2], new String[]{f[0], f[3]});
        }
        return out;
    }

    /**
     * Writes one public static final class per resource type in the map's order, skipping types in
     * skip and empty types. An int[] value is prefixed with new int[], giving new int[]{ ... }.
     * The file replaces any R.java already at gen/<package path>.
     */
    static void writeR(Path gen, String pkg, Map<String, Map<String, String[]>> symbols, Set<String> skip) throws IOException {
        StringBuilder b = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, Map<String, String[]>> type : symbols.entrySet()) {
            if (skip.contains(type.getKey()) || type.getValue().isEmpty()) continue;
            b.append("    public static final class ").append(type.getKey()).append(" {\n");
            for (Map.Entry<String, String[]> s : type.getValue().entrySet())
                b.append("        public static final ").append(s.getValue()[0]).append(' ').append(s.getKey()).append(" = ")
                        .append(s.getValue()[0].equals("int[]") ? "new int[]" + s.getValue()[1] : s.getValue()[1]).append(";\n");
            b.append("    }\n");
        }
        Path p = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(p.getParent());
        Files.writeString(p, b.append("}\n").toString());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order deletes children before their parent directories; a missing
            // directory is a no-op.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
