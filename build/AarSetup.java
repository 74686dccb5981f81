/*
 * Unpacks the AARs that Maven resolves into the class-path folders and generates R sources for
 * them before compilation. main reads two path lists and hands each AAR to unpack, which sends the
 * AAR's jars through extractJar, copies its res/ entries and adds -S options to one aapt command
 * list shared by every call. main adds the output options last and runs aapt once, so every main
 * AAR must be unpacked before that point.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step, run by exec-maven-plugin in generate-sources. Maven resolves the AARs but puts none on a
 * class path: this unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs into
 * target/test-classes), its res/ into target/aar/, and runs Debian's aapt to make R for the app and for
 * every library package, and the resource file that Robolectric reads.
 * Arguments: project dir, build dir, framework-res.apk.
 */
public class AarSetup {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        String framework = args[2];
        List<String> main = read(target.resolve("aar-main.txt"));
        // Copied because read returns a fixed-size or immutable list. Removing the main AARs keeps
        // an AAR listed in both scopes from also being unpacked into test-classes.
        List<String> test = new ArrayList<>(read(target.resolve("aar-test.txt")));
        test.removeAll(main);
        // The app's own res is the first -S, so it wins over the library folders added later.
        // --auto-add-overlay lets resources that exist only in those later folders be added.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", framework,
                "-S", base.resolve("src/main/res").toString()));
        // Insertion-ordered and free of duplicates, so two AARs that declare one package give a
        // single --extra-packages entry, e.g. "a:b" for packages a and b.
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : main) {
            String pkg = unpack(Paths.get(aar), target.resolve("classes"), target.resolve("aar"), cmd);
            if (pkg != null) packages.add(pkg);
        }
        for (String aar : test) unpack(Paths.get(aar), target.resolve("test-classes"), null, null);
        Path out = target.resolve("generated-sources/aapt");
        Files.createDirectories(out);
        Files.createDirectories(target.resolve("aapt"));
        cmd.addAll(List.of("-J", out.toString(), "--extra-packages", String.join(":", packages),
                "-F", target.resolve("aapt/resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    /**
     * A missing or blank file means no AARs. Otherwise the file is one line split on the platform
     * path separator: ':' on Unix and ';' on Windows.
     */
    static List<String> read(Path file) throws IOException {
        if (!Files.exists(file)) return List.of();
        String s = Files.readString(file).trim();
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    /** Unpacks one AAR; returns its package when it has resources with symbols, else null. */
    static String unpack(Path aar, Path classes, Path resRoot, List<String> cmd) throws IOException {
        // Only a trailing .aar is cut, e.g. core-1.0.aar gives the folder core-1.0, so each AAR's
        // resources stay apart from the others'.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        String pkg = null;
        boolean hasSymbols = false, hasRes = false;
        Path resDir = resRoot == null ? null : resRoot.resolve(name);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // All jars share one classes folder, so a class from a later AAR overwrites a
                // class with the same path from an earlier one.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    extractJar(zip.getInputStream(e), classes);
                } else if (resDir != null && n.startsWith("res/")) {
                    Path dest = resDir.resolve(n);
                    Files.createDirectories(dest.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                    }
                    hasRes = true;
                } else if (n.equals("R.txt")) {
                    // An empty R.txt marks a library with no symbols, and its package then gets no
                    // R class.
                    hasSymbols = e.getSize() != 0;
                } else if (n.equals("AndroidManifest.xml")) {
                    // The first package attribute in the manifest text is taken. With none, pkg
                    // stays null and the AAR adds no extra package.
                    String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    if (m.find()) pkg = m.group(1);
                }
            }
        }
        if (cmd != null && hasRes) cmd.addAll(List.of("-S", resDir.resolve("res").toString()));
        return hasSymbols ? pkg : null;
    }

    static void extractJar(InputStream jar, Path dest) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Manifests are skipped so that none is written into the shared output folder.
            if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
            Path out = dest.resolve(e.getName()).normalize();
            Files.createDirectories(out.getParent());
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
