// Build step run by Maven at generate-sources (java PrepareAndroid.java <basedir> <build dir> <excluded list> <framework apk>).
// Maven puts no AAR on a class path, so this unpacks each AAR's classes into the class folders, links the app's
// and the AARs' resources with aapt2 into the resource APK that Robolectric loads, writes the R classes (the app's,
// com.daltetia.greece.meditation.R with the same ids, and one per library package for the library code), and
// gathers the source files that are in the build (src/main/java less the excluded list) into <build dir>/src-main.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs as one pass from main in a fixed order: unpack AARs, compile and link resources, derive R
 * classes from the link output, then mirror the kept sources. The static base and bd paths are set
 * by main and read by the helpers, so the helpers only work after main has set them. Reruns are
 * cheap because unpacked AARs leave marker files and compiled library resources stay cached in
 * res-flat, while the app's resources and the link are redone every time. Each external tool goes
 * through run, which stops the build on a nonzero exit.
 */
public class PrepareAndroid {
    static Path base, bd;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        bd = Paths.get(args[1]);
        Path excludedList = Paths.get(args[2]);
        String framework = args[3];

        List<Path> mainAars = aars(bd.resolve("aars-main.txt"));
        List<Path> testAars = new ArrayList<>(aars(bd.resolve("aars-test.txt")));
        // An AAR on both lists is unpacked only into classes, so test-classes receives just the
        // test-only libraries.
        testAars.removeAll(mainAars);

        Path libs = bd.resolve("aar");
        List<Path> unpacked = new ArrayList<>();
        // Only main AAR folders are collected, so only their resources are linked and only they
        // get R classes.
        for (Path aar : mainAars) unpacked.add(unpack(aar, libs, bd.resolve("classes")));
        for (Path aar : testAars) unpack(aar, libs, bd.resolve("test-classes"));

        // resources: every AAR's res (no folder qualified above v29: the framework is API 29), then the app's
        Path flat = bd.resolve("res-flat");
        Files.createDirectories(flat);
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-I", framework,
                "--manifest", base.resolve("src/main/AndroidManifest.xml").toString(),
                "--auto-add-overlay", "--no-version-vectors", "--custom-package", "com.daltetia.greece",
                "--java", bd.resolve("generated-sources/r").toString(),
                "--output-text-symbols", bd.resolve("R.txt").toString(),
                "-o", bd.resolve("resources.ap_").toString()));
        for (Path lib : unpacked) {
            Path res = lib.resolve("res");
            if (!Files.isDirectory(res)) continue;
            Path zip = flat.resolve(lib.getFileName() + ".zip");
            // An existing compiled zip is reused, so a library's resources are compiled once per
            // build dir.
            if (!Files.exists(zip)) {
                Path kept = lib.resolve("res-kept");
                try (Stream<Path> dirs = Files.list(res)) {
                    for (Path dir : dirs.collect(Collectors.toList())) {
                        Matcher m = Pattern.compile("-v(\\d+)").matcher(dir.getFileName().toString());
                        // find takes the first -v followed by digits: values-v31 is skipped,
                        // values-v21 and values-night-v8 are kept, and drawable-hdpi has no match
                        // and is kept.
                        if (m.find() && Integer.parseInt(m.group(1)) > 29) continue;
                        copyTree(dir, kept.resolve(dir.getFileName().toString()));
                    }
                }
                // When every folder was skipped, no kept folder exists, so this library gets
                // neither a zip nor a -R entry.
                if (!Files.isDirectory(kept)) continue;
                run("aapt2", "compile", "--dir", kept.toString(), "-o", zip.toString());
            }
            link.add("-R");
            link.add(zip.toString());
        }
        Path appZip = flat.resolve("app.zip");
        // Deleting the app zip forces the app's resources to be recompiled on every run, unlike
        // the cached library zips.
        Files.deleteIfExists(appZip);
        run("aapt2", "compile", "--dir", base.resolve("src/main/res").toString(), "-o", appZip.toString());
        link.add("-R");
        // The app's zip is added after every library's, so with aapt2's overlay order its
        // resources override library resources of the same name.
        link.add(appZip.toString());
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            link.add("-A");
            link.add(base.resolve("src/main/assets").toString());
        }
        run(link.toArray(new String[0]));

        // R classes: the app's ids under each library package that reads its own R
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(bd.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            // A line such as "int drawable icon 0x7f080001" is keyed "drawable icon" and stored
            // whole; styleable lines keep their brace list in the fourth part.
            ids.put(p[1] + " " + p[2], line);
        }
        Path gen = bd.resolve("generated-sources/r");
        Path appR = gen.resolve("com/daltetia/greece/R.java");
        Path alias = gen.resolve("com/daltetia/greece/meditation/R.java");
        Files.createDirectories(alias.getParent());
        // Copies the generated R under the second package, so code there sees the same ids.
        Files.writeString(alias, Files.readString(appR).replaceFirst("package com.daltetia.greece;", "package com.daltetia.greece.meditation;"));
        Map<String, Set<String>> symbols = new TreeMap<>();
        for (Path lib : unpacked) {
            Path rtxt = lib.resolve("R.txt"), manifest = lib.resolve("AndroidManifest.xml");
            if (!Files.exists(rtxt) || !Files.exists(manifest)) continue;
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            // Libraries without a package attribute, or sharing the app package whose R already
            // exists, are left out.
            if (!m.find() || m.group(1).equals("com.daltetia.greece")) continue;
            Set<String> set = symbols.computeIfAbsent(m.group(1), k -> new TreeSet<>());
            for (String line : Files.readAllLines(rtxt)) {
                String[] p = line.split(" ", 4);
                // Only class and name are collected from the library's R.txt; the values are taken
                // later from the app's R.txt, where the link assigned the final ids.
                if (p.length >= 3) set.add(p[1] + " " + p[2]);
            }
        }
        for (Map.Entry<String, Set<String>> e : symbols.entrySet()) writeR(gen, e.getKey(), e.getValue(), ids);

        gatherSources(excludedList);
    }

    static List<Path> aars(Path list) throws IOException {
        if (!Files.exists(list)) return List.of();
        String text = Files.readString(list).trim();
        if (text.isEmpty()) return List.of();
        return Arrays.stream(text.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
    }

    // unzips the AAR into <libs>/<name> and its jars' classes into classes (once per AAR file)
    static Path unpack(Path aar, Path libs, Path classes) throws IOException {
        Path dir = libs.resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        // The marker is named after the target folder, for example .unpacked-classes, so one AAR
        // can be unpacked once into each target folder.
        Path done = dir.resolve(".unpacked-" + classes.getFileName());
        if (Files.exists(done)) return dir;
        unzip(Files.newInputStream(aar), dir, name -> true);
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
            try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add); }
        for (Path jar : jars)
            unzip(Files.newInputStream(jar), classes, name -> !name.startsWith("META-INF/") || name.startsWith("META-INF/services/"));
        // The marker is written last, so an unpack that failed partway is redone on the next run.
        Files.createFile(done);
        return dir;
    }

    interface Keep { boolean test(String name); }

    static void unzip(InputStream in, Path to, Keep keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(in))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path out = to.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target, such as ../x, are skipped.
                if (!out.startsWith(to)) continue;
                Files.createDirectories(out.getParent());
                // Copying from the zip stream reads only the current entry's bytes.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.collect(Collectors.toList())) {
                Path out = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(out);
                else Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void writeR(Path gen, String pkg, Set<String> wanted, Map<String, String> ids) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String key : wanted) {
            String line = ids.get(key);
            // Library symbols that the app's R.txt lacks are dropped rather than given a made-up
            // id.
            if (line == null) continue;
            String[] p = line.split(" ", 4);
            types.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("        public static ").append(p[0]).append(' ').append(p[2]).append(" = ")
                    .append(p[0].equals("int[]") ? "new int[]" : "").append(p[3]).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        // The TreeMap keeps the inner classes in name order, for example anim before attr.
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            src.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        src.append("}\n");
        Path out = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src);
    }

    // <build dir>/src-main: hard links to the files of src/main/java that are in the build
    static void gatherSources(Path excludedList) throws IOException {
        Set<String> excluded = new HashSet<>();
        if (Files.exists(excludedList))
            for (String line : Files.readAllLines(excludedList))
                if (!line.isBlank() && !line.startsWith("#")) excluded.add(line.trim());
        Path src = base.resolve("src/main/java"), out = bd.resolve("src-main");
        if (Files.exists(out))
            try (Stream<Path> s = Files.walk(out)) {
                // Reverse order deletes files before the folders that hold them, which lets each
                // folder be removed once empty.
                for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
            }
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                String rel = src.relativize(p).toString();
                if (excluded.contains(rel)) continue;
                Path link = out.resolve(rel);
                Files.createDirectories(link.getParent());
                // Falls back to a copy where hard links are unavailable, for example across file
                // systems; the earlier clearing of src-main keeps the copy from meeting an
                // existing file.
                try { Files.createLink(link, p); } catch (IOException | UnsupportedOperationException e) { Files.copy(p, link); }
            }
        }
    }

    static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).inheritIO().start();
        // The tool's output goes to this process's console, and a nonzero exit aborts the build
        // with the full command line in the message.
        if (p.waitFor() != 0) throw new IOException("failed: " + String.join(" ", command));
    }
}
