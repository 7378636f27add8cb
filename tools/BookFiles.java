import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Makes the book files the backend stand-in serves (stubs/server/data/files/books): a page book
 * (101.zip: protected page images 1.jpg, 2.jpg ...) and an EPUB (102.epub, three chapters).
 * Run from the project root: {@code java tools/BookFiles.java stubs/server/data/files/books}.
 * <p>
 * A page image is protected as util.BitmapLoader reads it: AES-128/CBC, PKCS5 padding, the 16-byte
 * IV first, the key the first 16 bytes of the SHA-256 of the key text. The key text is what the
 * DemoTool stand-in gives for the numbers the page viewer passes (the hex SHA-256 of
 * "socialEIrelia" and the numbers, each followed by a newline).
 */
public class BookFiles {

    /** The numbers the page viewer passes to DemoTool.socialEIrelia for the page key. */
    private static final int[] PAGE_KEY_NUMBERS = {12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34};
    private static final int PAGES = 4;
    private static final String[][] CHAPTERS = {
            {"The Source", "The river begins as a spring high in the hills, cold and clear."},
            {"The Valley", "Through the valley the river widens and slows between the fields."},
            {"The Delta", "At the delta the river splits into channels and meets the sea."},
    };

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "stubs/server/data/files/books");
        Files.createDirectories(dir);
        writePageBook(dir.resolve("101.zip"));
        writeEpub(dir.resolve("102.epub"));
    }

    private static String sha256Hex(String text) throws GeneralSecurityException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String pageKeyText() throws GeneralSecurityException {
        StringBuilder joined = new StringBuilder("socialEIrelia\n");
        for (int n : PAGE_KEY_NUMBERS) joined.append(n).append('\n');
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

    private static byte[] pageImage(int page) throws IOException {
        BufferedImage image = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 400);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SERIF, Font.BOLD, 36));
        g.drawString("Page " + page, 90, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void writePageBook(Path file) throws Exception {
        String key = pageKeyText();
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (int page = 1; page <= PAGES; page++) {
                zip.putNextEntry(new ZipEntry(page + ".jpg"));
                zip.write(protect(pageImage(page), key));
                zip.closeEntry();
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static void writeEpub(Path file) throws IOException {
        try (OutputStream os = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(os)) {
            // The mimetype comes first and uncompressed, as the EPUB container asks.
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            zip.closeEntry();
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
                    + "</container>\n");
            StringBuilder manifest = new StringBuilder();
            StringBuilder spine = new StringBuilder();
            StringBuilder navPoints = new StringBuilder();
            StringBuilder navItems = new StringBuilder();
            for (int i = 1; i <= CHAPTERS.length; i++) {
                String title = CHAPTERS[i - 1][0];
                manifest.append("<item id=\"c").append(i).append("\" href=\"chapter").append(i)
                        .append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
                spine.append("<itemref idref=\"c").append(i).append("\"/>\n");
                navPoints.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>")
                        .append(title).append("</text></navLabel><content src=\"chapter").append(i).append(".xhtml\"/></navPoint>\n");
                navItems.append("<li><a href=\"chapter").append(i).append(".xhtml\">").append(title).append("</a></li>\n");
                put(zip, "OEBPS/chapter" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head>\n"
                        + "<body><h1>" + title + "</h1><p>" + CHAPTERS[i - 1][1] + "</p></body></html>\n");
            }
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"id\">\n"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"id\">bk102</dc:identifier>"
                    + "<dc:title>River Atlas</dc:title><dc:language>en</dc:language></metadata>\n"
                    + "<manifest>\n<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n"
                    + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>\n"
                    + manifest + "</manifest>\n<spine toc=\"ncx\">\n" + spine + "</spine>\n</package>\n");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/>"
                    + "<docTitle><text>River Atlas</text></docTitle>\n<navMap>\n" + navPoints + "</navMap></ncx>\n");
            put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head>\n"
                    + "<body><nav epub:type=\"toc\"><ol>\n" + navItems + "</ol></nav></body></html>\n");
        }
    }
}
