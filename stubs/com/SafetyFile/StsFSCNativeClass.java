// Stand-in for the native file-decryption library com.SafetyFile (its .so can't load on a JVM), not
// the real library: files are read as they are stored, unencrypted; only the members that the
// app's code uses.
package com.SafetyFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Reads protected content files. The stand-in holds no decryption: it returns the file's bytes
 * unchanged, so the files it serves are stored unencrypted. The key and options are accepted and
 * not used.
 */
public final class StsFSCNativeClass {

    private StsFSCNativeClass() {
    }

    /** The file's bytes, or an empty array when it can't be read. */
    public static byte[] SimpleDataDeCrypt4(String path, String key, int offset, int length, boolean flagA, boolean flagB) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
