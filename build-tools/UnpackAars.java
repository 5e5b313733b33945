/*
 * Prepares AAR dependencies for a build that does not unpack them itself. main walks args[0] for
 * .aar files in sorted path order. For each archive, unjar copies the classes of its embedded jars
 * into args[1], and writeR turns its R.txt into an R source under args[2], named after the
 * manifest's package. Neither class files nor packages already written are overwritten, so when
 * two AARs clash the first in sorted order wins.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step: unzips the classes of every AAR under args[0] (classes.jar and libs/*.jar) into the
 * class folder args[1], and writes an R class for each AAR package from its R.txt into args[2],
 * skipping the app's own package args[3] (aapt makes that one). Fields are not final, as in a
 * library's R, so any value works.
 */
public class UnpackAars {

    public static void main(String[] args) throws IOException {
        Path classes = Paths.get(args[1]);
        // Seeded with the app package, so add() refuses it as well as any package already written.
        Set<String> packages = new HashSet<>(Collections.singleton(args[3]));
        List<Path> aars;
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            // Sorting makes runs repeatable, since the path order decides which AAR wins a clash.
            aars = files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
        for (Path aar : aars) {
            String rTxt = null;
            String manifest = "";
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = entry.getName();
                    // libs/ jars count only one folder deep, since [^/]+ allows no further slash.
                    if (name.equals("classes.jar") || name.matches("libs/[^/]+\\.jar")) {
                        unjar(zip.getInputStream(entry), classes);
                    } else if (name.equals("R.txt")) {
                        rTxt = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    } else if (name.equals("AndroidManifest.xml")) {
                        manifest = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
            // Takes the first package attribute in the manifest text; with no manifest, no package
            // attribute or no R.txt, no R class is written.
            Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            if (rTxt != null && matcher.find() && packages.add(matcher.group(1))) {
                writeR(matcher.group(1), rTxt, Paths.get(args[2]));
            }
        }
    }

    /** Unzips a jar's classes without overwriting what is already there. */
    private static void unjar(InputStream in, Path target) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
                Path out = target.resolve(entry.getName()).normalize();
                // Skips folders, META-INF/ entries such as signatures, any entry whose normalized
                // path leaves target, and files an earlier jar already wrote.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/") || !out.startsWith(target) || Files.exists(out)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Copies only the current entry, because ZipInputStream ends its stream at the
                // entry boundary.
                jar.transferTo(bytes);
                Files.write(out, bytes.toByteArray());
            }
        }
    }

    /** R.txt lines read "int anim name 0x7f010000" or "int[] styleable Name { 0x1, 0x2 }". */
    private static void writeR(String pkg, String rTxt, Path root) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String line : rTxt.split("\n")) {
            // The limit of 4 keeps array values whole: "int[] styleable Name { 0x1, 0x2 }" gives
            // the value "{ 0x1, 0x2 }", which is a valid initializer. Blank or shorter lines are
            // skipped, and trim drops a trailing carriage return.
            String[] field = line.trim().split(" ", 4);
            if (field.length == 4) {
                // "int anim fade_in 0x7f010000" adds "public static int fade_in = 0x7f010000;" to
                // the anim group, and the TreeMap orders the nested classes by type name.
                types.computeIfAbsent(field[1], k -> new StringBuilder())
                        .append("        public static ").append(field[0]).append(' ').append(field[2])
                        .append(" = ").append(field[3]).append(";\n");
            }
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> java.append("    public static final class ").append(type).append(" {\n")
                .append(fields).append("    }\n"));
        java.append("}\n");
        Path file = root.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java);
    }
}
