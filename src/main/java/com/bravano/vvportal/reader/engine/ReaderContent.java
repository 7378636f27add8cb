/*
 * Everything is read from the open ZipFile on demand; only the spine, font list, contents and
 * layout flags stay in memory after open. Chapter files are held as hrefs relative to the package
 * document's folder (opfDir), so every zip read and every url adds opfDir in front. getPageHtml
 * builds pages through EpubHtmlUtils, interceptResource serves their files under BASE_URL, and
 * chapters are copied to the cache only for the search. open must succeed before the chapter
 * methods return anything, and the reset it calls first closes the previous zip.
 */
package com.bravano.vvportal.reader.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import com.bravano.vvportal.BaseApplication;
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
 * of their own. Chapters are numbered from 1, as the reader's pages are. It also tells how the
 * book is laid out (reflowable, fixed pages or image pages; across or down).
 */
public class ReaderContent {

    /** Folder in the app's cache the chapters are copied to (cleared when the reader closes). */
    public static final String CACHE_DIR = "epubx";

    /** The web view loads the book's files under this host; interceptResource serves them. */
    private static final String BASE_URL = "https://epub.book.local/";

    /**
     * Passed to EpubHtmlUtils.buildPageHtml with every page; fixed for this instance.
     */
    private final int width;
    private final int height;
    private ZipFile zip;
    /**
     * Kept for the contents reader and to name the search cache folder.
     */
    private File file;
    /** Folder of the package document within the zip ("" or ending with '/'). */
    private String opfDir = "";
    /**
     * Chapter hrefs in spine order; chapter n is index n - 1, and every chapter lookup goes
     * through this list.
     */
    private final ArrayList<String> pageFiles = new ArrayList<>();
    /**
     * Chapter title by href; the first contents entry of each chapter wins.
     */
    private final Map<String, String> titles = new HashMap<>();
    private ArrayList<EpubToc> toc = new ArrayList<>();
    private int chapterIndex = 1;
    /** Index (from 0) of the chapter the last findChapterByFile found; -1 when none. */
    private int foundChapter = -1;
    /** Files of the package by media type ("font" files are the book's own fonts). */
    private final ArrayList<String> fontFiles = new ArrayList<>();
    private boolean fixedPages;
    private boolean imagePages;
    private boolean rightToLeft;
    private boolean vertical;
    /** Folder the chapters are copied to for the search (made on first use). */
    private File extractDir;

    public ReaderContent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Opens the EPUB file: its spine and contents are read; its files are read on demand.
     *
     * @param layoutType    0 as the package declares, 1 reflowable, 2 fixed pages, 3 image pages
     * @param pageDirection 0 as the package declares, 2 pages one below the other
     */
    public boolean open(String path, int layoutType, int pageDirection) {
        // Closes any book opened before and clears every list, so one instance holds one book at a
        // time.
        reset();
        try {
            file = new File(path);
            zip = new ZipFile(file);
            // container.xml names the package document; only its first rootfile is used.
            Element container = parse("META-INF/container.xml");
            NodeList roots = container == null ? null : container.getElementsByTagName("rootfile");
            if (roots == null || roots.getLength() == 0) return false;
            String opfPath = ((Element) roots.item(0)).getAttribute("full-path");
            int slash = opfPath.lastIndexOf('/');
            // Example: a package at OEBPS/content.opf gives opfDir OEBPS/, while one at the zip
            // root gives an empty string.
            opfDir = slash >= 0 ? opfPath.substring(0, slash + 1) : "";
            Element opf = parse(opfPath);
            if (opf == null) return false;
            Map<String, String> hrefById = new HashMap<>();
            Map<String, String> typeById = new HashMap<>();
            NodeList items = opf.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                Element item = (Element) items.item(i);
                String href = item.getAttribute("href");
                String type = item.getAttribute("media-type");
                hrefById.put(item.getAttribute("id"), href);
                typeById.put(item.getAttribute("id"), type);
                // A manifest item counts as a font by its media type, or by a ttf, otf, woff or
                // woff2 extension in any letter case.
                if (type.contains("font") || href.matches("(?i).*\\.(ttf|otf|woff2?)$")) fontFiles.add(href);
            }
            NodeList refs = opf.getElementsByTagName("itemref");
            boolean allImages = refs.getLength() > 0;
            for (int i = 0; i < refs.getLength(); i++) {
                String idref = ((Element) refs.item(i)).getAttribute("idref");
                String href = hrefById.get(idref);
                // An itemref with no manifest item adds no chapter, so chapter numbers count only
                // the spine entries that resolve.
                if (href != null) pageFiles.add(href);
                String type = typeById.get(idref);
                // allImages starts true only when there is at least one itemref, and stays true
                // only while every itemref names an image type; an unresolved itemref makes it
                // false.
                allImages &= type != null && type.startsWith("image/");
            }
            NodeList spines = opf.getElementsByTagName("spine");
            rightToLeft = spines.getLength() > 0
                    && "rtl".equals(((Element) spines.item(0)).getAttribute("page-progression-direction"));
            boolean prePaginated = false;
            NodeList metas = opf.getElementsByTagName("meta");
            for (int i = 0; i < metas.getLength(); i++) {
                Element meta = (Element) metas.item(i);
                if ("rendition:layout".equals(meta.getAttribute("property"))
                        && "pre-paginated".equals(meta.getTextContent().trim())) {
                    prePaginated = true;
                }
            }
            // A layoutType other than 0 overrides the package: 1 gives neither fixed nor image
            // pages even for a pre-paginated package, 2 forces fixed pages, 3 forces image pages,
            // and 0 follows the rendition:layout meta and the spine's types.
            fixedPages = layoutType == 2 || layoutType == 0 && prePaginated;
            imagePages = layoutType == 3 || layoutType == 0 && allImages;
            // Only the caller sets vertical; nothing in the package changes it.
            vertical = pageDirection == 2;
            toc = EpubToc.read(file);
            for (EpubToc entry : toc) {
                // Contents entries outside 1 to the chapter count, or without text, give no title.
                if (entry.m_nChapter > 0 && entry.m_nChapter <= pageFiles.size() && entry.m_szText != null) {
                    titles.putIfAbsent(pageFiles.get(entry.m_nChapter - 1), entry.m_szText);
                }
            }
            // Opening succeeds only when the spine yields at least one chapter; any exception is
            // logged and gives false.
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
        // Elements are then matched by the names written in the file, prefix included, so
        // getElementsByTagName("item") finds no opf:item.
        factory.setNamespaceAware(false);
        Document doc = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(data));
        return doc.getDocumentElement();
    }

    private byte[] read(String entryName) throws IOException {
        if (zip == null) return null;
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) return null;
        // The whole entry is read into memory; a missing zip or entry gives null instead of an
        // exception.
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
            // The chapter bytes are read as UTF-8 whatever encoding the file declares; a missing
            // entry gives an empty string.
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

    /** The chapters are pages of a fixed size (the package is pre-paginated). */
    public boolean isFixedPage() {
        return fixedPages;
    }

    /** The chapters are images (the spine holds images). */
    public boolean isImageEpub() {
        return imagePages;
    }

    /** Pages that cannot be reflowed or shown as a spread of two. */
    public boolean isFixedLayout() {
        return fixedPages || imagePages;
    }

    /** How the pages follow one another: 1 across, 2 one below the other, 3 across from right to left. */
    public int getLayoutMode() {
        // vertical wins over right-to-left: a vertical book gives 2 whatever the spine's
        // direction.
        if (vertical) return 2;
        return rightToLeft ? 3 : 1;
    }

    /** The chapter last shown by getPageHtml. */
    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getChapterCount() {
        return pageFiles.size();
    }

    /** Looks up the chapter of a file of the book (by its name); getFoundChapter tells which. */
    public void findChapterByFile(String fileName) {
        foundChapter = -1;
        if (fileName == null || fileName.isEmpty()) return;
        for (int i = 0; i < pageFiles.size(); i++) {
            String href = pageFiles.get(i);
            // Matches the whole href or its trailing path parts, so ch2.xhtml finds
            // text/ch2.xhtml; the first match in spine order wins.
            if (href.equals(fileName) || href.endsWith("/" + fileName)) {
                foundChapter = i;
                return;
            }
        }
    }

    public int getFoundChapter() {
        return foundChapter;
    }

    /** The book carries a font file of this family. */
    public boolean hasFont(String family) {
        if (family == null || family.isEmpty()) return false;
        String name = family.toLowerCase(java.util.Locale.ROOT);
        for (String href : fontFiles) {
            // A substring test that ignores letter case: the family serif matches the file
            // fonts/MySerif-Bold.otf.
            if (href.toLowerCase(java.util.Locale.ROOT).contains(name)) return true;
        }
        return false;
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
        foundChapter = -1;
        fontFiles.clear();
        // extractDir is dropped, but the copied files stay in the cache.
        fixedPages = imagePages = rightToLeft = vertical = false;
        extractDir = null;
    }

    // ---- chapters ----

    public ArrayList<String> getPageFiles() {
        // The live list, not a copy; a caller that changes it changes the chapters.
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
            // The first contents entry with this chapter number wins; a chapter without one opens
            // at an empty anchor.
            if (entry.m_nChapter == chapter) return entry.m_szAnchor;
        }
        return "";
    }

    public String getBaseUrl() {
        // opfDir is part of the base, so relative links in a chapter resolve to zip entries that
        // interceptResource can read.
        return BASE_URL + opfDir;
    }

    /**
     * The folder the chapter files lie in as files (with a trailing separator), for the search;
     * the chapters are copied there from the book on first use.
     */
    public synchronized String getFileBaseUrl() {
        if (zip == null) return "";
        if (extractDir == null) {
            // Named by the hex hash of the book's path, so each book gets its own folder and a
            // reopened book finds its earlier copies.
            File dir = new File(BaseApplication.instance.getCacheDir(), CACHE_DIR + File.separator
                    + Integer.toHexString(file.getAbsolutePath().hashCode()));
            for (int i = 1; i <= pageFiles.size(); i++) {
                File out = new File(dir, opfDir + getPageFile(i));
                try {
                    // A chapter whose path would lead outside the folder, for example through ../
                    // parts, is not copied.
                    if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) continue;
                } catch (IOException e) {
                    LogFiles.logError(e);
                    continue;
                }
                // Existing copies are kept, so a later call, or another instance for the same
                // book, does not write them again.
                if (out.exists()) continue;
                File parent = out.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) continue;
                try (java.io.FileOutputStream stream = new java.io.FileOutputStream(out)) {
                    byte[] data = read(opfDir + getPageFile(i));
                    if (data != null) stream.write(data);
                } catch (IOException e) {
                    LogFiles.logError(e);
                }
            }
            // Set even when some copies failed; the loop does not run again for this book while it
            // stays open.
            extractDir = dir;
        }
        // Chapter hrefs are relative to opfDir, so the folder returned is the extract folder with
        // opfDir added.
        return new File(extractDir, opfDir).getAbsolutePath() + File.separator;
    }

    /**
     * The head of the chapter's page (its own, before the reader's scripts were added), as the
     * page builder keeps it; read from the chapter when the page was not built yet.
     */
    public String getPageText(int chapter) {
        // The page builder's cache for this chapter wins; an empty cached head counts as absent.
        String head = EpubHtmlUtils.getCachedText(chapter);
        if (head != null && !head.isEmpty()) return head;
        return org.jsoup.Jsoup.parse(chapterHtml(chapter)).head().outerHtml();
    }

    /**
     * The chapter's page as the reader shows it (layout, styles and search highlights applied).
     *
     * @param left two pages side by side
     */
    public String getPageHtml(int chapter, int bookId, boolean left, boolean forSearch, String searchText,
                              PageLayoutInfo info) {
        String href = getPageFile(chapter);
        if (href == null) return "";
        // Set on every call, including PageRenderer's measuring loads, so getChapterIndex names
        // the chapter built last, which can be one being measured.
        chapterIndex = chapter;
        int slash = href.lastIndexOf('/');
        // The chapter's own folder, so the builder can resolve links relative to the chapter file.
        String dir = slash >= 0 ? href.substring(0, slash + 1) : "";
        return EpubHtmlUtils.buildPageHtml(chapter, dir, getBaseUrl(), chapterHtml(chapter), null, left, width, height,
                getLayoutMode(), forSearch, false, searchText == null ? "" : searchText, info);
    }

    /** The chapter's page opened at an anchor (the reader then turns to the anchor). */
    public String getAnchorHtml(int chapter, String anchorUrl, boolean left, boolean forSearch, String searchText,
                                PageLayoutInfo info) {
        return getPageHtml(chapter, 0, left, forSearch, searchText, info);
    }

    public ArrayList<EpubToc> getTocList() {
        return toc;
    }

    /** Contents titles may carry character references: they are resolved to text. */
    public String resolveTocText(String text) {
        return org.jsoup.parser.Parser.unescapeEntities(text, false);
    }

    // ---- files for the web view ----

    /**
     * A file of the book the web view asks for; null for urls outside the book. The reader's own
     * scripts that the pages name (zepto.js, epubxNote.js, epubStyle.js) come from the app's assets.
     */
    public WebResourceResponse interceptResource(String bookPath, String url, int rid) {
        // Only urls under BASE_URL belong to the book; anything else gives null, and the web view
        // loads it itself.
        if (url == null || !url.startsWith(BASE_URL)) return null;
        try {
            // For urls built on getBaseUrl, the path after BASE_URL already starts with opfDir, so
            // once decoded it is the zip entry name.
            String entry = URLDecoder.decode(url.substring(BASE_URL.length()), "UTF-8");
            int query = entry.indexOf('?');
            // Query and fragment are cut off: a link to ch1.xhtml#note3 reads the entry ch1.xhtml.
            if (query >= 0) entry = entry.substring(0, query);
            int hash = entry.indexOf('#');
            if (hash >= 0) entry = entry.substring(0, hash);
            byte[] data = read(entry);
            // A path missing from the zip falls back to an asset named by its last segment: a url
            // ending in js/zepto.js is served from the asset zepto.js.
            if (data == null) data = readAsset(entry.substring(entry.lastIndexOf('/') + 1));
            if (data == null) return null;
            String ext = MimeTypeMap.getFileExtensionFromUrl(entry);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            // The type comes from the extension and defaults to application/octet-stream; every
            // file is declared UTF-8.
            return new WebResourceResponse(mime != null ? mime : "application/octet-stream", "UTF-8",
                    new java.io.ByteArrayInputStream(data));
        } catch (IOException e) {
            LogFiles.logError(e);
            return null;
        }
    }

    private static byte[] readAsset(String name) {
        try (InputStream in = BaseApplication.instance.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            // Any failure, a missing asset included, gives null without logging, and
            // interceptResource then returns null.
            return null;
        }
    }

    /** An image of the book (for the image viewer). */
    public Bitmap loadImage(String url) {
        if (url == null) return null;
        try {
            // A url under BASE_URL is decoded as in interceptResource; anything else is taken as a
            // path relative to the package folder.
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
        // When the folder is missing and can't be made, the note is dropped without a log.
        if (!folder.exists() && !folder.mkdirs()) return;
        // Opened to append, so each call adds one line of time, a tab and the data, and an
        // existing file keeps its earlier notes.
        try (java.io.FileWriter out = new java.io.FileWriter(new File(folder, fileName), true)) {
            out.write(time + "\t" + data + "\n");
        } catch (IOException e) {
            LogFiles.logError(e);
        }
    }

}
