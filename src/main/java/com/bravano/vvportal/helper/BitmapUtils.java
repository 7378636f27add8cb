/*
 * Writes the app's own files and sends them to the server. It saves the head picture as JPEG and a
 * book's notes as UTF-8 JSON, and writes crash traces to timestamped files. zip packs a folder's
 * files, seals them with AES and deletes the packed files. saveKey writes an archive's key to a
 * file, and uploadFiles sends archives and files in one multipart POST. The crash folders must
 * exist before handleCrash or zip write to them, which init ensures.
 */
package com.bravano.vvportal.helper;

import android.graphics.Bitmap;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.FilePaths;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Files the app writes for itself and sends away: the edited head picture, reader notes, crash
 * logs, and the sealed archives (zip, then AES-128/CBC with a key from the password's SHA-256,
 * the 16-byte IV first) that carry logs and statistics to the server, with the multipart upload
 * that sends them.
 */
public class BitmapUtils {

    private static final String HEAD_IMAGE = "head_image.jpg";
    private static final String NOTES_FILE = "epubx_note.json";
    /**
     * Separates the multipart parts; the same string goes into the Content-Type header and into
     * every part and closing line.
     */
    private static final String BOUNDARY = "----vvportalUpload";
    /**
     * Used for both connect and read, so a stalled upload fails with an IOException after 30
     * seconds.
     */
    private static final int TIMEOUT_MS = 30000;

    /** Makes sure the log folders exist before anything is written to them. */
    public static void init() {
        FilePaths.getCrashLogDir();
        FilePaths.getCrashZipDir();
    }

    /** Drops the crash logs and archives left by an earlier install. */
    public static void reset() {
        FilePaths.deleteFile(FilePaths.getCrashLogDir());
        FilePaths.deleteFile(FilePaths.getCrashZipDir());
    }

    /** Where {@link #saveBitmap(Bitmap)} keeps the picture for the head-image upload. */
    public static File getSavedBitmapFile() {
        return new File(FilePaths.getTempDir(), HEAD_IMAGE);
    }

    /** Keeps the chosen head picture as a JPEG for the upload; null drops an earlier one. */
    public static void saveBitmap(Bitmap bitmap) {
        File file = getSavedBitmapFile();
        // A null bitmap only deletes the old file, so the next upload cannot pick up a previous
        // picture.
        if (bitmap == null) {
            file.delete();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogFiles.logError(e);
        }
    }

    /** The user's reader notes of a book, where NoteSync reads them back. */
    public static void saveNotes(int bookId, String notesJson) {
        File file = new File(FilePaths.getUserFilePath(bookId, NOTES_FILE));
        try (OutputStream out = new FileOutputStream(file)) {
            // Null notes write an empty file, replacing earlier notes.
            out.write((notesJson == null ? "" : notesJson).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogFiles.logError(e);
        }
    }

    /** Writes the crash's stack trace to the crash log folder; true when it was written. */
    public static boolean handleCrash(Throwable e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        // One file per crash, named by the current milliseconds.
        File file = new File(FilePaths.getCrashLogDir(), "crash-" + System.currentTimeMillis() + ".txt");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(trace.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException io) {
            return false;
        }
    }

    /**
     * Packs the files of srcDir into a sealed archive at target. The packed files are removed,
     * so the next run only packs what was written since.
     */
    public static void zip(File srcDir, File target, String password) throws IOException {
        File[] files = srcDir.listFiles();
        // listFiles returns null when srcDir is missing or not a folder; then no archive is
        // written and nothing is deleted.
        if (files == null) {
            return;
        }
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(plain)) {
            byte[] buffer = new byte[8192];
            for (File f : files) {
                // Subfolders are skipped; only top-level files are packed.
                if (!f.isFile()) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        }
        // The whole zip is built in memory first, so the archive file is written in one piece and
        // only after every entry has been read.
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(seal(plain.toByteArray(), password));
        }
        // Deleting comes after the sealed archive is written; if any step above throws, the source
        // files stay for the next run.
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            }
        }
    }

    private static byte[] seal(byte[] data, String password) throws IOException {
        try {
            // The AES-128 key is the first 16 bytes of the SHA-256 digest of the password's UTF-8
            // bytes.
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8)), 16);
            byte[] iv = new byte[16];
            // A fresh random IV for every archive, so the same content and password seal
            // differently each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            // The IV is followed by the padded ciphertext. PKCS5 padding always adds 1 to 16
            // bytes, so 100 bytes of zip give a 112-byte body and 128 bytes in all, and 96 bytes
            // also give 112 and 128.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * Writes the key of an archive to file (replacing an emptied folder of that name), to be
     * sent with the archive.
     */
    public static void saveKey(String key, File file) throws IOException {
        // FileOutputStream cannot open a folder, so a folder with the key file's name is removed
        // first.
        if (file.isDirectory()) {
            FilePaths.deleteFile(file);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(key.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Sends the archives (each as a part named by its key) and the plain files (each named by
     * its file name) in one multipart POST; with deleteAfter the files are removed once the
     * server accepted them. Nothing to send sends nothing.
     */
    public static void uploadFiles(String url, Map<String, File> archives, List<File> files, boolean deleteAfter) throws IOException {
        // With no archives and no files, no connection is opened.
        if (archives.isEmpty() && files.isEmpty()) {
            return;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        long size = 0;
        // Archives go first, under their map keys, then the plain files under their own names,
        // then the size field and the closing boundary.
        try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
            for (Map.Entry<String, File> e : archives.entrySet()) {
                size += writePart(out, e.getKey(), e.getValue());
            }
            for (File f : files) {
                size += writePart(out, f.getName(), f);
            }
            // uploadSize counts only the file bytes sent, not the headers. Files of 1000 and 500
            // bytes give "1500".
            writeField(out, "uploadSize", String.valueOf(size));
            out.writeBytes("--" + BOUNDARY + "--\r\n");
        }
        // The body is complete once the stream above is closed; reading the status sends the
        // request and waits for the answer.
        int status = conn.getResponseCode();
        conn.disconnect();
        // Any status other than 200 throws, and the files are kept for a later try.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("upload refused: " + status);
        }
        // Files are deleted only after a 200 answer, so a failed upload never loses data.
        if (deleteAfter) {
            for (File f : archives.values()) {
                f.delete();
            }
            for (File f : files) {
                f.delete();
            }
        }
    }

    private static long writePart(DataOutputStream out, String name, File file) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        // The name is the map key or file name, and the filename is always the file's own name.
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n");
        out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        long size = 0;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                size += n;
            }
        }
        // Every part ends with a line break before the next boundary line.
        out.writeBytes("\r\n");
        return size;
    }

    /**
     * A plain text field, written in the same boundary form as the file parts.
     */
    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.writeBytes("\r\n");
    }
}
