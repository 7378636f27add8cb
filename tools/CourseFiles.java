import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Makes the course media the backend stand-in serves (stubs/server/data/files): the protected
 * lesson audio of the audio course 104 (c104-l1.wav ... c104-l3.wav, a short tone each).
 * Run from the project root: {@code java tools/CourseFiles.java stubs/server/data/files}.
 * <p>
 * A lesson file is protected as util.BitmapLoader reads it (AES-128/CBC, PKCS5 padding, the 16-byte
 * IV first, the key the first 16 bytes of the SHA-256 of the key text). The key text is what the
 * DemoTool stand-in gives for the numbers the media service passes to socialEIrelia (eight zeros):
 * the hex SHA-256 of "socialEIrelia" and the numbers, each followed by a newline.
 */
public class CourseFiles {

    /** The numbers MultimediaService passes to DemoTool.socialEIrelia for the lesson key. */
    private static final int[] LESSON_KEY_NUMBERS = {0, 0, 0, 0, 0, 0, 0, 0};
    private static final int LESSONS = 3;
    private static final float RATE = 8000f;

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/server/data/files");
        Files.createDirectories(dir);
        String key = keyText(LESSON_KEY_NUMBERS);
        for (int lesson = 1; lesson <= LESSONS; lesson++) {
            Files.write(dir.resolve("c104-l" + lesson + ".wav"), protect(tone(220 * (lesson + 1)), key));
        }
    }

    private static String sha256Hex(String text) throws GeneralSecurityException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String keyText(int[] numbers) throws GeneralSecurityException {
        StringBuilder joined = new StringBuilder("socialEIrelia\n");
        for (int n : numbers) joined.append(n).append('\n');
        return sha256Hex(joined.toString());
    }

    private static byte[] protect(byte[] plain, String keyText) throws GeneralSecurityException {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8)), 16);
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    /** A 0.4 s mono 8 kHz 8-bit WAV of a sine tone of this frequency. */
    private static byte[] tone(int hertz) throws IOException {
        byte[] samples = new byte[(int) (RATE * 0.4f)];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (byte) (Math.sin(2 * Math.PI * hertz * i / RATE) * 60);
        }
        AudioFormat format = new AudioFormat(RATE, 8, 1, true, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(samples), format, samples.length),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }
}
