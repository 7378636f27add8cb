/*
 * Decrypts protected content files in memory with open. The plain bytes are then either decoded
 * into a downsampled bitmap or written out through openTo to a temp folder or a given folder, and
 * the new path is returned. Every failure (missing or short file, null key, wrong key, bad
 * padding, write error) is logged and becomes null, so callers check for null instead of catching.
 * The class also reads plain text files and computes the sampling factor used for page images.
 */
package com.bravano.vvportal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.logs.LogFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the protected files of downloaded content: page images, media, subtitles and lessons.
 * A protected file is AES-128/CBC (PKCS5 padding) with the 16-byte IV first; its key is the
 * first 16 bytes of the SHA-256 of the key text the caller passes. Also plain file reading and
 * the image sampling arithmetic.
 */
public class BitmapLoader {

    /** The plain bytes of a protected file, or null when it is missing or not readable with the key. */
    private static byte[] open(String path, String key) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            // A file of 16 bytes or fewer holds at most the IV, so there is nothing to decrypt.
            if (data.length <= 16 || key == null) {
                return null;
            }
            // Cutting the SHA-256 digest to 16 bytes gives an AES-128 key from key text of any
            // length.
            byte[] k = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is the file's first 16 bytes, and the cipher text starts right after it.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(data, 0, 16));
            // doFinal strips the PKCS5 padding; a wrong key typically fails here with a padding
            // error, which is caught below as a GeneralSecurityException.
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (IOException | GeneralSecurityException e) {
            LogFiles.logError(e);
            return null;
        }
    }

    /** Writes the plain bytes of a protected file to out; null when it cannot be read. */
    private static File openTo(String path, String key, File out) {
        byte[] plain = open(path, key);
        if (plain == null) {
            return null;
        }
        // The output file is created or overwritten, and try-with-resources closes it even when
        // the write fails.
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(plain);
            return out;
        } catch (IOException e) {
            LogFiles.logError(e);
            return null;
        }
    }

    /** A page image sampled down to about width x height; null when it cannot be read. */
    public static Bitmap decodePage(String path, String key, int width, int height) {
        byte[] plain = open(path, key);
        if (plain == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so the sample size is chosen before any pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(plain, 0, plain.length, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels from the same plain bytes at the chosen sample size.
        return BitmapFactory.decodeByteArray(plain, 0, plain.length, options);
    }

    /** The picture shown for a page that cannot be read. */
    public static Bitmap loadDefaultPage() {
        return BitmapFactory.decodeResource(BaseApplication.instance.getResources(), R.mipmap.ic_launcher);
    }

    /** The largest power of two that keeps the image at least as big as requested. */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        // A zero or negative request means no sampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sample;
        }
        // Each doubling halves both sides, and the loop stops before either side would fall below
        // the request. For 4000x3000 down to 1000x700: sample 2 gives 2000x1500, sample 4 gives
        // 1000x750, and sample 8 would give width 500, so the result is 4.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    /** A book's protected media file, opened into the temp folder; its path, or null. */
    public static String decodeMedia(int bookId, String fileName, String password) {
        File src = FilePaths.getBookFile(bookId, fileName);
        // The temp name joins the book id and the file name, so the same book file always opens to
        // the same path and overwrites any earlier copy.
        File out = openTo(src.getAbsolutePath(), password, new File(FilePaths.getTempDir(), bookId + "_" + fileName));
        return out == null ? null : out.getAbsolutePath();
    }

    /** A protected subtitle file, opened into the temp folder; its path, or null. */
    public static String decryptFile(int trackId, String path, String key) {
        // There is one output path per track id, so a later call for the same track overwrites the
        // file.
        File out = openTo(path, key, new File(FilePaths.getTempDir(), "subtitle_" + trackId + ".srt"));
        return out == null ? null : out.getAbsolutePath();
    }

    /** A protected lesson file, opened into outDir under its own name; null when unreadable. */
    public static File decrypt(File outDir, String path, String key) {
        // The plain_ prefix keeps the output from overwriting the source, even when outDir is the
        // source's own folder.
        return openTo(path, key, new File(outDir, "plain_" + new File(path).getName()));
    }

    public static String readFileToString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The file's text; "" when there is no such file (the note sync reads it as no local notes). */
    public static String readFile(String path) throws IOException {
        File file = new File(path);
        // A directory or a missing path gives "" instead of an exception; read errors on a real
        // file still throw.
        return file.isFile() ? readFileToString(file) : "";
    }
}
