/*
 * Runs Jetifier over each subdirectory of the given directory that holds an AAR named after that
 * subdirectory, skipping AARs whose manifest package is androidx or material. Each transform
 * writes to a sibling file, which is then moved over the original. A marker file written
 * afterwards makes later runs skip that directory.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Build tool: rewrites the old support-library references of the copied AARs to androidx, in place.
 * SmartRefreshLayout's served versions are built against the support library; androidx and material
 * AARs are left alone, because Jetifier would partly rewrite them. A ".jetified" marker skips reruns.
 * Usage: java tools/Jetify.java target/aar-files
 */
public class Jetify {

    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // listFiles returns null when the path is not a readable directory, so the tool then exits
        // without doing anything.
        File[] dirs = new File(args[0]).listFiles(File::isDirectory);
        if (dirs == null) {
            return;
        }
        // One processor built from the default config is reused for every AAR.
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null);
        for (File dir : dirs) {
            File aar = new File(dir, dir.getName() + ".aar");
            File marker = new File(dir, ".jetified");
            // The cheap file checks come first, so the zip is opened only for unmarked AARs; a
            // directory without its AAR gets no marker.
            if (!aar.isFile() || marker.isFile() || isAndroidX(aar)) {
                continue;
            }
            File out = new File(dir, dir.getName() + ".jetified.aar");
            processor.transform2(Collections.singleton(new FileMapping(aar, out)), true, true);
            // If the transform produced no output, the original AAR stays, but the marker is still
            // written, so it is not retried.
            if (out.isFile()) {
                Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            Files.write(marker.toPath(), new byte[0]);
        }
    }

    private static boolean isAndroidX(File aar) throws Exception {
        try (ZipFile zip = new ZipFile(aar)) {
            ZipEntry manifest = zip.getEntry("AndroidManifest.xml");
            // An AAR without a manifest, or one without a package attribute, counts as not
            // androidx and is jetified.
            if (manifest == null) {
                return false;
            }
            try (InputStream in = zip.getInputStream(manifest)) {
                Matcher m = PACKAGE.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (!m.find()) {
                    return false;
                }
                String pkg = m.group(1);
                // For example, package="androidx.core" returns true, while
                // package="com.example.lib" returns false.
                return pkg.startsWith("androidx.") || pkg.startsWith("com.google.android.material");
            }
        }
    }
}
