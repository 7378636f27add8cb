package com.bravano.vvportal.reader.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.bravano.vvportal.epubx.activity.pageinfo.PageLayoutInfo;
import com.bravano.vvportal.epubx.util.EpubHtmlUtils;
import com.bravano.vvportal.logs.LogFiles;
import com.stsepub.EpubToc;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The content of an open EPUB file: its chapters in reading order (the package's spine), their
 * HTML and text, its table of contents, and its files served to the web view under a base url
 * of their own. Chapters are numbered from 1, as the reader's pages are.
 */
public class ReaderContent {

    /** The web view loads the book's files under this host; interceptResource serves them. */
    private static final String BASE_URL = "https://epub.book.local/";

    private final int width;
    private final int height;
    private ZipFile zip;
    private File file;
    /** Folder of the package document within the zip ("" or ending with '/'). */
    private String opfDir = "";
    private final ArrayList<String> pageFiles = new ArrayList<>();
    private final Map<String, String> titles = new HashMap<>();
    private ArrayList<EpubToc> toc = new ArrayList<>();
    private int chapterIndex = 1;
    private final ArrayList<String> bookmarks = new ArrayList<>();

    public ReaderContent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Opens the EPUB file: its spine and contents are read; its files are read on demand. */
    public boolean open(String path) {
        reset();
        try {
            file = new File(path);
            zip = new ZipFile(file);
            Element container = parse("META-INF/container.xml");
            NodeList roots = container == null ? null : container.getElementsByTagName("rootfile");
            if (roots == null || roots.getLength() == 0) return false;
            String opfPath = ((Element) roots.item(0)).getAttribute("full-path");
            int slash = opfPath.lastIndexOf('/');
            opfDir = slash >= 0 ? opfPath.substring(0, slash + 1) : "";
            Element opf = parse(opfPath);
            if (opf == null) return false;
            Map<String, String> hrefById = new HashMap<>();
            NodeList items = opf.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                hrefById.put(item.getAttribute("id"), item.getAttribute("href"));
            }
            NodeList refs = opf.getElementsByTagName("itemref");
            for (int i = 0; i < refs.getLength(); i++) {
                String href = hrefById.get(((Element) refs.item(i)).getAttribute("idref"));
                if (href != null) pageFiles.add(href);
            }
            toc = EpubToc.read(file);
            for (EpubToc entry : toc) {
                if (entry.m_nChapter >= 0 && entry.m_nChapter < pageFiles.size() && entry.m_szText != null) {
                    titles.putIfAbsent(pageFiles.get(entry.m_nChapter), entry.m_szText);
                }
            }
            return !pageFiles.isEmpty();
        } catch (Exception e) {
            LogFiles.logError(e);
            return false;
        }
    }

    private Element parse(String entryName) throws Exception {
        byte[] data = read(entryName);
        if (data == null) return null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(data));
        return doc.getDocumentElement();
    }

    private byte[] read(String entryName) throws IOException {
        if (zip == null) return null;
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) return null;
        try (InputStream in = zip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    private String chapterHtml(int chapter) {
        String href = getPageFile(chapter);
        if (href == null) return "";
        try {
            byte[] data = read(opfDir + href);
            return data == null ? "" : new String(data, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogFiles.logError(e);
            return "";
        }
    }

    // ---- state ----

    public boolean isLoaded() {
        return zip != null && !pageFiles.isEmpty();
    }

    /** Ready once a book is open. */
    public boolean isReady() {
        return isLoaded();
    }

    public boolean isLandscape() {
        return width > height;
    }

    /** Chapters shown side by side: two in landscape, else one. */
    public int getScale() {
        return isLandscape() ? 2 : 1;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getTotalPages() {
        return pageFiles.size();
    }

    public void reset() {
        if (zip != null) {
            try {
                zip.close();
            } catch (IOException e) {
                LogFiles.logError(e);
            }
        }
        zip = null;
        pageFiles.clear();
        titles.clear();
        toc = new ArrayList<>();
        chapterIndex = 1;
    }

    // ---- chapters ----

    public ArrayList<String> getPageFiles() {
        return pageFiles;
    }

    /** The file of chapter (from 1); null past the book. */
    public String getPageFile(int chapter) {
        return chapter >= 1 && chapter <= pageFiles.size() ? pageFiles.get(chapter - 1) : null;
    }

    public String getChapterTitle(int chapter) {
        String href = getPageFile(chapter);
        String title = href == null ? null : titles.get(href);
        return title != null ? title : "";
    }

    public String getChapterUrl(int chapter) {
        String href = getPageFile(chapter);
        return href == null ? "" : getBaseUrl() + href;
    }

    /** The anchor a chapter's page opens at: its first contents entry's. */
    public String getPageAnchor(int chapter) {
        for (EpubToc entry : toc) {
            if (entry.m_nChapter == chapter - 1) return entry.m_szAnchor;
        }
        return "";
    }

    public boolean containsAnchor(String anchor) {
        if (anchor == null || anchor.isEmpty()) return false;
        for (EpubToc entry : toc) {
            if (anchor.equals(entry.m_szAnchor)) return true;
        }
        return false;
    }

    public String getBaseUrl() {
        return BASE_URL + opfDir;
    }

    public String getFileBaseUrl() {
        return getBaseUrl();
    }

    /** The chapter's text without markup (for search and sharing). */
    public String getPageText(int chapter) {
        return org.jsoup.Jsoup.parse(chapterHtml(chapter)).text();
    }

    /** The chapter's page as the reader shows it (layout, styles and search highlights applied). */
    public String getPageHtml(int chapter, int page, boolean landscape, boolean forSearch, String searchText,
                              PageLayoutInfo info) {
        String href = getPageFile(chapter);
        if (href == null) return "";
        chapterIndex = chapter;
        int slash = href.lastIndexOf('/');
        String dir = slash >= 0 ? href.substring(0, slash + 1) : "";
        return EpubHtmlUtils.buildPageHtml(chapter, dir, getBaseUrl(), chapterHtml(chapter), null, true, width, height,
                landscape ? 2 : 1, forSearch, false, searchText == null ? "" : searchText, info);
    }

    /** The chapter's page opened at an anchor (the web view scrolls to it). */
    public String getAnchorHtml(int chapter, String anchor, boolean landscape, boolean forSearch, String searchText,
                                PageLayoutInfo info) {
        return getPageHtml(chapter, 1, landscape, forSearch, searchText, info);
    }

    public ArrayList<EpubToc> getTocList() {
        return toc;
    }

    /** Contents titles may carry character references: they are resolved to text. */
    public String resolveTocText(String text) {
        return org.jsoup.parser.Parser.unescapeEntities(text, false);
    }

    // ---- files for the web view ----

    /** A file of the book the web view asks for; null for urls outside the book. */
    public WebResourceResponse interceptResource(String url, String fileName, int rid) {
        if (url == null || !url.startsWith(BASE_URL)) return null;
        try {
            String entry = URLDecoder.decode(url.substring(BASE_URL.length()), "UTF-8");
            int query = entry.indexOf('?');
            if (query >= 0) entry = entry.substring(0, query);
            byte[] data = read(entry);
            if (data == null) return null;
            String ext = MimeTypeMap.getFileExtensionFromUrl(entry);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            return new WebResourceResponse(mime != null ? mime : "application/octet-stream", "UTF-8",
                    new java.io.ByteArrayInputStream(data));
        } catch (IOException e) {
            LogFiles.logError(e);
            return null;
        }
    }

    /** An image of the book (for the image viewer). */
    public Bitmap loadImage(String url) {
        if (url == null) return null;
        try {
            String entry = url.startsWith(BASE_URL) ? URLDecoder.decode(url.substring(BASE_URL.length()), "UTF-8") : opfDir + url;
            byte[] data = read(entry);
            return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            LogFiles.logError(e);
            return null;
        }
    }

    // ---- the user's marks ----

    /** Keeps a note's data next to the book (a file in its folder). */
    public void saveNote(String data, String fileName, String path, String time) {
        File folder = new File(path);
        if (!folder.exists() && !folder.mkdirs()) return;
        try (java.io.FileWriter out = new java.io.FileWriter(new File(folder, fileName), true)) {
            out.write(time + "\t" + data + "\n");
        } catch (IOException e) {
            LogFiles.logError(e);
        }
    }

    /** Bookmarks of the open book (their descriptions, as the reader gives them). */
    public void addBookmark(String bookmark) {
        if (bookmark != null && !bookmarks.contains(bookmark)) {
            bookmarks.add(bookmark);
        }
    }
}
