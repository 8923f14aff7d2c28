/*
 * Finds every file ending in .aar under the directory in the first argument and, for each one that
 * has a classes.jar entry, reads that inner jar as a stream and copies its file entries into the
 * folder in the second argument. Directory entries, META-INF entries and entries that would land
 * outside that folder are skipped. A later AAR overwrites files an earlier one wrote at the same
 * path.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Build step: extracts the classes.jar of every AAR under args[0] into the folder args[1]. */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        Path out = Path.of(args[1]);
        // A missing input directory ends the run with nothing written and no output folder made.
        if (!Files.isDirectory(Path.of(args[0]))) {
            return;
        }
        List<Path> aars;
        // The walk's stream holds directory handles, so it is closed before extraction starts.
        try (Stream<Path> files = Files.walk(Path.of(args[0]))) {
            aars = files.filter(p -> p.toString().endsWith(".aar")).collect(Collectors.toList());
        }
        for (Path aar : aars) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes == null) {
                    continue;
                }
                // The inner jar is read straight from the outer entry's stream, with no temporary
                // file.
                try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(classes))) {
                    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                        // normalize folds "..", so an entry named "../x.class" resolves beside out
                        // and fails the startsWith check.
                        Path target = out.resolve(e.getName()).normalize();
                        if (e.isDirectory() || !target.startsWith(out) || e.getName().startsWith("META-INF")) {
                            continue;
                        }
                        // Folders are made for each file, since directory entries are skipped.
                        Files.createDirectories(target.getParent());
                        // Copies only the current entry's bytes. REPLACE_EXISTING lets a class
                        // from a later AAR replace one at the same path.
                        Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
