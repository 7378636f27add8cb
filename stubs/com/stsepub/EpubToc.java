// Stand-in for the native EPUB library com.stsepub (its .so can't load on a JVM), not the real
// library: only the table-of-contents entry, read from the EPUB's own NCX or navigation document.
package com.stsepub;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * One entry of an EPUB's table of contents: its title, its place in reading order, the chapter
 * (spine file) it points to, the anchor within that file, and its depth.
 * {@link #read(File)} lists the entries of an EPUB file.
 */
public class EpubToc {

    /** The entry's title as the book gives it; null when it has none. */
    public String m_szText;
    /** The entry's place in reading order, from 1. */
    public int m_nPlayOrder;
    /** The chapter the entry points to, from 1 as the reader counts chapters; 0 when it is not in the spine. */
    public int m_nChapter;
    /** The fragment id within that file, or "" when the entry points to the file's start. */
    public String m_szAnchor;
    /** The depth of the entry: 0 for top-level entries. */
    public int m_nLevel;

    /**
     * Reads the table of contents of this EPUB: from its NCX file when the package names one,
     * otherwise from its EPUB 3 navigation document. An EPUB with neither gives an empty list.
     */
    public static ArrayList<EpubToc> read(File epub) throws IOException {
        ArrayList<EpubToc> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(epub)) {
            Element container = parse(zip, "META-INF/container.xml");
            Element rootFile = container == null ? null : first(container, "rootfile");
            if (rootFile == null) return entries;
            String opfPath = rootFile.getAttribute("full-path");
            Element opf = parse(zip, opfPath);
            if (opf == null) return entries;

            Map<String, String> hrefById = new HashMap<>();
            String navPath = null;
            for (Element item : all(opf, "item")) {
                String path = resolve(opfPath, item.getAttribute("href"));
                hrefById.put(item.getAttribute("id"), path);
                if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) navPath = path;
            }
            List<String> spine = new ArrayList<>();
            Element spineElement = first(opf, "spine");
            for (Element ref : all(opf, "itemref")) spine.add(hrefById.get(ref.getAttribute("idref")));

            String ncxPath = spineElement == null ? null : hrefById.get(spineElement.getAttribute("toc"));
            Element ncx = ncxPath == null ? null : parse(zip, ncxPath);
            if (ncx != null) {
                Element navMap = first(ncx, "navMap");
                if (navMap != null) readNavPoints(navMap, 0, ncxPath, spine, entries);
            } else if (navPath != null) {
                Element nav = parse(zip, navPath);
                Element tocNav = nav == null ? null : tocNav(nav);
                Element list = tocNav == null ? null : first(tocNav, "ol");
                if (list != null) readNavList(list, 0, navPath, spine, entries);
            }
        }
        return entries;
    }

    private static void readNavPoints(Element parent, int level, String basePath, List<String> spine, List<EpubToc> out) {
        for (Element point : children(parent, "navPoint")) {
            Element label = first(point, "text");
            Element content = first(point, "content");
            EpubToc entry = entry(label == null ? null : label.getTextContent().trim(),
                    content == null ? "" : content.getAttribute("src"), level, basePath, spine, out.size());
            String order = point.getAttribute("playOrder");
            if (!order.isEmpty()) {
                try {
                    entry.m_nPlayOrder = Integer.parseInt(order.trim());
                } catch (NumberFormatException ignored) {
                    // A malformed playOrder keeps the entry's place in the list.
                }
            }
            out.add(entry);
            readNavPoints(point, level + 1, basePath, spine, out);
        }
    }

    private static void readNavList(Element list, int level, String basePath, List<String> spine, List<EpubToc> out) {
        for (Element item : children(list, "li")) {
            // The item's own link, or a heading without one; nested lists come after it.
            List<Element> links = children(item, "a");
            List<Element> headings = children(item, "span");
            if (!links.isEmpty()) {
                Element link = links.get(0);
                out.add(entry(link.getTextContent().trim(), link.getAttribute("href"), level, basePath, spine, out.size()));
            } else if (!headings.isEmpty()) {
                out.add(entry(headings.get(0).getTextContent().trim(), "", level, basePath, spine, out.size()));
            }
            Element sub = childOl(item);
            if (sub != null) readNavList(sub, level + 1, basePath, spine, out);
        }
    }

    private static EpubToc entry(String text, String href, int level, String basePath, List<String> spine, int index) {
        EpubToc entry = new EpubToc();
        entry.m_szText = text == null || text.isEmpty() ? null : text;
        int hash = href.indexOf('#');
        String file = hash < 0 ? href : href.substring(0, hash);
        entry.m_szAnchor = hash < 0 ? "" : href.substring(hash + 1);
        entry.m_nChapter = file.isEmpty() ? 0 : spine.indexOf(resolve(basePath, file)) + 1;
        entry.m_nLevel = level;
        entry.m_nPlayOrder = index + 1;
        return entry;
    }

    /** The nav element marked as the table of contents, or the first nav. */
    private static Element tocNav(Element root) {
        List<Element> navs = all(root, "nav");
        for (Element nav : navs) {
            if ("toc".equals(nav.getAttribute("epub:type")) || "toc".equals(nav.getAttributeNS("http://www.idpf.org/2007/ops", "type"))) {
                return nav;
            }
        }
        return navs.isEmpty() ? null : navs.get(0);
    }

    private static Element childOl(Element item) {
        List<Element> lists = children(item, "ol");
        return lists.isEmpty() ? null : lists.get(0);
    }

    /** Resolves an href against the directory of the file it appears in, within the zip. */
    private static String resolve(String fromFile, String href) {
        String decoded;
        try {
            decoded = URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            decoded = href;
        }
        int slash = fromFile.lastIndexOf('/');
        String joined = (slash < 0 ? "" : fromFile.substring(0, slash + 1)) + decoded;
        List<String> parts = new ArrayList<>();
        for (String part : joined.split("/")) {
            if (part.isEmpty() || part.equals(".")) continue;
            if (part.equals("..")) {
                if (!parts.isEmpty()) parts.remove(parts.size() - 1);
            } else {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    /** The root element of this zip entry's XML, or null when the entry is missing or unreadable. */
    private static Element parse(ZipFile zip, String name) {
        ZipEntry zipEntry = zip.getEntry(name);
        if (zipEntry == null) return null;
        try (InputStream in = zip.getInputStream(zipEntry)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // DTDs named by the files are not fetched; nothing is looked up outside the book.
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            Document document = builder.parse(in);
            return document.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static String localName(Node node) {
        String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && localName(n).equals(name)) result.add((Element) n);
        }
        return result;
    }

    /** All descendants with this local name, in document order. */
    private static List<Element> all(Element root, String name) {
        List<Element> result = new ArrayList<>();
        collect(root, name, result);
        return result;
    }

    private static void collect(Element element, String name, List<Element> out) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            if (localName(n).equals(name)) out.add((Element) n);
            collect((Element) n, name, out);
        }
    }

    private static Element first(Element root, String name) {
        List<Element> found = all(root, name);
        return found.isEmpty() ? null : found.get(0);
    }
}
