/*
 * Turns EPUB chapter HTML into styled reader pages with jsoup, and searches chapters for a
 * keyword. buildPageHtml parses raw markup and optionally wraps keyword hits in numbered spans. It
 * then caches the head per page, adds scripts, a column stylesheet and a viewport meta, and
 * adjusts iframes and images. Last, buildBodyStyle applies PageLayoutInfo fonts and spacing and
 * wraps the body content in one padded div. searchChapter and collectSearchResults build
 * SearchResult snippets whose anchors are built like the span ids, "find" plus a count from zero.
 * Image helpers unmask cached image files, inline them as base64 and size them from an "img"
 * metadata array, and one static map shared by all callers holds head markup by page.
 */
package com.bravano.vvportal.epubx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.epubx.activity.pageinfo.PageLayoutInfo;
import com.bravano.vvportal.epubx.search.model.HighlightedText;
import com.bravano.vvportal.epubx.search.model.SearchResult;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.DateFormats;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.util.HtmlTextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubHtmlUtils {

    /**
     * Matches a backslash, a "u" and four letters or digits; the group holds the four characters
     * that decodeUnicodeEscapes parses as hex.
     */
    private static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u([0-9a-zA-Z]{4})");
    /**
     * Head markup keyed by page number and shared by all callers; it stays null until the first
     * putCachedText, so readers must handle null as getCachedText and clearCachedText do.
     */
    private static HashMap<Integer, String> textCache = null;

    /**
     * Reads the file in 1024-byte chunks and XOR-unmasks each chunk with xorDecode, dropping the
     * first 56 bytes of the first chunk, then decodes the rest as an image. Any exception is
     * printed and yields null.
     */
    public static Bitmap decodeObfuscatedBitmap(File file) {
        Bitmap bitmap = null;
        try {
            FileInputStream is = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            byte[] data = new byte[1024];
            int len;
            int i = 0;
            while ((len = is.read(data)) != -1) {
                // The whole buffer is unmasked, but only the first len bytes are copied, so stale
                // bytes left over from a short final read are never written.
                xorDecode(data);
                if (i == 0) bos.write(data, 56, len - 56); //first read skips a 56-byte header
                else bos.write(data, 0, len);
                i++;
            }
            is.close();
            bos.close();

            byte[] bytes = bos.toByteArray();
            // BitmapFactory returns null for bytes it cannot decode, so callers get null both on
            // I/O errors and on unreadable image data.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * XORs every byte in place with one fixed value and returns the same array, so applying it
     * twice restores the input.
     */
    protected static byte[] xorDecode(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= 0x99;
        }
        return data;
    }

    /**
     * Formats the current wall-clock time with the shared date-time format from DateFormats.
     */
    public static String getTimeText() {
        Date d = new Date(System.currentTimeMillis());
        return DateFormats.getDateTimeFormat().format(d);
    }

    /**
     * 高亮搜索keyWord，并返回含有SpannableString的类型
     */
    public static HighlightedText buildHighlightSpan(String keyWord, String searchValue) {
        // Only the first occurrence is coloured; the snippets that searchForTextInElement passes
        // in are built with the keyword concatenated into them.
        int pos = searchValue.indexOf(keyWord);
        HighlightedText mSbHighLight = new HighlightedText(searchValue);
        // The span runs from pos to pos plus the keyword length, exclusive at both ends, so text
        // inserted next to it is not coloured.
        mSbHighLight.setSpan(new ForegroundColorSpan(Color.rgb(80, 160, 255)), pos, pos + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSbHighLight;
    }

    /**
     * Unless forSearch, applies PageLayoutInfo sizes, spacing and font to text elements and spans.
     * It then moves all body children into one div with id epubx_content, restyles body and
     * returns the whole document serialized. It must run last in buildPageHtml, because it
     * rebuilds the body from serialized markup and any element references taken earlier point at
     * discarded nodes.
     */
    private static String buildBodyStyle(Document doc, int reading_layout, int pageWidth, int pageHeight, boolean forSearch, PageLayoutInfo pageLayoutInfo, boolean isWebPage, boolean left) {
        Element body = doc.body();
        Elements e1 = body.children();

        String bodyContentStyle = "";
        if (!forSearch) {
            // Paragraph declarations always include font size, and include margin-bottom and
            // line-height only when positive. For example, size 18, margin 0 and line height 30
            // give "font-size:18.0px;line-height:30.0px;".
            String autoContentP = "font-size:" + (float) pageLayoutInfo.getContentFontSize() + "px;";
            float margin_bottom = pageLayoutInfo.getContentMarginBottom();
            if (margin_bottom > 0)
                autoContentP += "margin-bottom:" + margin_bottom + "px;";
            float line_spasing = pageLayoutInfo.getContentLineHeight();
            if (line_spasing > 0)
                autoContentP += "line-height:" + line_spasing + "px;";


            // Built the same way from the heading values; applyParagraphStyles uses it only for h1
            // to h6 elements that have exactly one child.
            String autoContentLi = "font-size:" + (float) pageLayoutInfo.getHeadingFontSize() + "px;";
            float margin_bottom_li = pageLayoutInfo.getHeadingMarginBottom();
            if (margin_bottom_li > 0)
                autoContentLi += "margin-bottom:" + margin_bottom_li + "px;";
            float line_spasing_li = pageLayoutInfo.getHeadingLineHeight();
            if (line_spasing_li > 0)
                autoContentLi += "line-height:" + line_spasing_li + "px;";

            String autoFontFamily = "";
            String fontName = pageLayoutInfo.getFontName();

            // Font names are matched by substring in all-lower or all-upper case and mapped to the
            // family names that buildStyleSheet declares with @font-face; any other font adds no
            // font-family.
            if (fontName.contains("simkai") || fontName.contains("SIMKAI")) {
                autoFontFamily = "epubx_simkai";
            } else if (fontName.contains("ssjt") || fontName.contains("SSJT")) {
                autoFontFamily = "epubx_simsun";
            } else if (fontName.contains("simyou") || fontName.contains("SIMYOU")) {
                autoFontFamily = "epubx_simyou";
            }
            String autoFontFamilyStr = "";
            if (!autoFontFamily.isEmpty()) {
                autoFontFamilyStr = "font-family:" + autoFontFamily + ";";
            }
            // Styles go onto the original elements first, so the outerHtml copied into the wrapper
            // div below already carries them.
            applyParagraphStyles(e1, autoContentP, autoContentLi, autoFontFamilyStr);
            applySpanStyles(doc, autoContentP, autoFontFamilyStr);

            // Notes text is stored as a body attribute named epubx_notes, not as an id.
            if (!isWebPage) {
                String idName = "epubx_notes";
                body.attr(idName, pageLayoutInfo.getNotes());
            }
        }

        //放html body一些值
        Element div_content = doc.createElement("div");
        String idName = "epubx_content";
        div_content.attr("id", idName);
        // The children are copied as serialized markup while still in body; body.empty below
        // discards the originals.
        div_content.append(e1.outerHtml());


        if (!forSearch) {
            // On phones, layouts 1 and 3 get 32px vertical and 12px horizontal padding, and other
            // layouts get 22px and 14px; tablets get 32px on every side in every layout. Search
            // pages leave the div unstyled.
            if (reading_layout == 1 || reading_layout == 3) {
                if (!DeviceUtil.isTablet())
                    div_content.attr("style", "padding-top:32px;padding-right:12px;padding-bottom:32px;padding-left:12px;box-sizing:border-box;border:0px solid red;");
                else
                    div_content.attr("style", "padding:32px;box-sizing:border-box;border:0px solid red;");
            } else {
                if (!DeviceUtil.isTablet())
                    div_content.attr("style", "padding-top:22px;padding-right:14px;padding-bottom:22px;padding-left:14px;box-sizing:border-box;border:0px solid red;height:auto;");
                else
                    div_content.attr("style", "padding:32px;box-sizing:border-box;border:0px solid red;");
            }
        }

        String backgroundSize = "";
        // empty removes only the children, so the body's own attributes, including the style read
        // next, remain.
        body.empty();
        String bodyStyle = body.attr("style");
        // A body style that mentions a background gets it centred, unrepeated and 80% high, and
        // 100% wide when left is true or 90% wide otherwise.
        if (bodyStyle.contains("background")) {
            if (left)
                backgroundSize = "background-repeat:no-repeat;background-position:center;background-size: 100% 80%;";
            else
            backgroundSize = "background-repeat:no-repeat;background-position:center;background-size: 90% 80%;";
        }
        bodyStyle += backgroundSize + "text-align:justify;touch-action:pan-x;width:auto;height:auto;";
        // The grey colour is appended after the other declarations, so it overrides any color
        // already in the body style.
        if (pageLayoutInfo.isGrayText())
            body.attr("style", bodyStyle + "color:#666666");
        else
            body.attr("style", bodyStyle);
        // After this append the wrapper is the body's only child.
        body.append(div_content.outerHtml());
        return doc.outerHtml();
    }

    /**
     * Returns searchedText with each occurrence of keyWord replaced by a span whose id is "find"
     * plus the running count and whose class is epubx_search, which the stylesheet paints yellow.
     * For "xabyab" and "ab" with the count at 0, it yields "x", span find0, "y", span find1 and
     * leaves the count at 2. Empty text returns "" without touching the counter. Callers must pass
     * a non-empty keyword, because an empty one matches at position 0 forever.
     */
    private static String highlightText(Document doc, String searchedText, String keyWord, SearchCounter count) {
        String element = "";
        if (searchedText.isEmpty()) return element;
        int pos;
        int keyLen = keyWord.length();

        while ((pos = searchedText.indexOf(keyWord)) != -1) {
            Element find = doc.createElement("span");
            find.attr("id", "find" + count.matchCount);
            find.attr("style", "color:black");
            // text() stores the keyword as a text node, so characters such as < are escaped as
            // entities when the span is serialized.
            find.text(keyWord);
            find.addClass("epubx_search");
            element += searchedText.substring(0, pos) + find.outerHtml();
            count.matchCount += 1;
            searchedText = searchedText.substring(pos + keyLen, searchedText.length());
        }
        element += searchedText;
        return element;
    }

    /**
     * Walks elements depth first and rewrites the inner HTML of each element that has its own
     * text, or has a single child with text, so keyword matches in text runs become spans while
     * tags pass through unchanged. Elements without own text that have more than one child are
     * descended into; those with no children, or with one textless child, are skipped.
     */
    private static void highlightTextNodes(Document doc, Elements children, SearchCounter count, String keyWord) {
        for (Element child : children) {
            if (child.ownText().isEmpty() && (child.childrenSize() != 1 || !child.hasText())) {
                if (child.childrenSize() > 1) {
                    highlightTextNodes(doc, child.children(), count, keyWord);
                }
                continue;
            }
            // Works on the normalized inner HTML string rather than on the DOM, so tags nested
            // inside the element are handled by the tag scan below, not by recursion.
            String text = HtmlTextUtils.normalizeHtml(child.html());
            int len = text.length();
            int readIndex = 0;
            String element = "";
            // readIndex sums the lengths consumed, the text before a tag plus the tag itself, so
            // the loop ends once the whole string is used. For "a<b>key</b>" (11 characters) with
            // keyword "key", it consumes "a", "<b>", "key" (which becomes a span) and "</b>",
            // reaching 11.
            while (readIndex < len) {
                int index = text.indexOf('<');
                // When no tags remain, the remainder is highlighted and readIndex reaches len,
                // which ends the loop.
                if (index == -1) {
                    readIndex += text.length();
                    element += highlightText(doc, text, keyWord, count);
                    continue;
                }
                int indexEnd = text.indexOf('>');
                // An unclosed '<' leaves the rest, including the '<', to be highlighted as plain
                // text.
                if (indexEnd == -1) {
                    element += highlightText(doc, text, keyWord, count);
                    break;
                }
                String beforeStr = text.substring(0, index);
                readIndex += beforeStr.length();
                // highlight the text before the tag
                element += highlightText(doc, beforeStr, keyWord, count);

                // The '>' is searched for again within afterStr, so a '>' appearing in text before
                // the '<' cannot cut the tag short.
                String afterStr = text.substring(index);
                indexEnd = afterStr.indexOf('>') + 1;
                String endStr = afterStr.substring(0, indexEnd);
                readIndex += endStr.length();
                // keep the tag itself unchanged
                element += endStr;
                text = afterStr.substring(indexEnd);
            }
            // html() replaces the children with the rebuilt markup as reparsed by jsoup.
            child.html(element);
        }
    }

    /**
     * Adds one SearchResult per keyword occurrence in the text of each top-level body child.
     * Matches are numbered from 0 through a single SearchCounter, so the chapter's anchors run
     * "#find0", "#find1" and so on. An empty keyword returns at once, since searching for "" would
     * match at 0 endlessly. Errors are logged, and results added before the error are kept.
     */
    public static void collectSearchResults(ArrayList<SearchResult> searchResults, int chapterIndex, String chapterTitle, String htmlStr, String keyWord) {
        if (keyWord.isEmpty()) return;
        try {
            Document doc = org.jsoup.Jsoup.parse(htmlStr);
            Element body = doc.body();
            Elements children = body.children();
            SearchCounter count = new SearchCounter(0);
            for (Element child : children) {
                String tagName = child.tagName();
                // Skips title, meta and link children, whose text is not reading content.
                if (tagName.equals("title") || tagName.equals("meta") || tagName.equals("link")) continue;
                // text() flattens all descendants into one whitespace-normalized string, so a
                // match can span inline tags.
                String searchedText = child.text();
                searchForTextInElement(searchResults, chapterIndex, chapterTitle, searchedText, keyWord, count);
            }
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Runs a search over one chapter whose file lies at htmlPath (as the reader gives its
     * chapters, see ReaderView.getChapterPath); an unreadable file adds nothing.
     */
    public static void searchChapter(ArrayList<SearchResult> searchResults, int chapterIndex, String chapterTitle, String htmlPath, String keyWord) {
        // A null or empty path skips reading, and readFileBytes returns null when the file cannot
        // be opened or read.
        byte[] data = htmlPath == null || htmlPath.isEmpty() ? null : readFileBytes(htmlPath);
        if (data != null) {
            // The bytes are decoded as UTF-8 regardless of any charset the chapter declares.
            collectSearchResults(searchResults, chapterIndex, chapterTitle, new String(data, java.nio.charset.StandardCharsets.UTF_8), keyWord);
        }
    }

    /**
     * A mutable count passed by reference, so nested and repeated helper calls share one running
     * match number, which becomes the "find" id or anchor suffix.
     */
    private static class SearchCounter {
        private int matchCount;

        private SearchCounter(int matchCount) {
            this.matchCount = matchCount;
        }
    }

    /**
     * Adds a result for each occurrence, with a snippet of about 35 characters marked "..." at any
     * cut end, and advances the shared counter once per occurrence. After each match the text is
     * cut after the keyword, so pos is relative to the remaining text and later snippets draw
     * context only from it.
     */
    private static void searchForTextInElement(final ArrayList<SearchResult> searchResults, int chapterIndex, String chapterId, String searchedText, String keyWord, SearchCounter count) {
        int pos;
        int keyLen = keyWord.length();
        if (searchedText.isEmpty()) return;

        while ((pos = searchedText.indexOf(keyWord)) != -1) {
            if (pos > 0 && pos < searchedText.length()) {
                // For a keyword in mid-text, leading context is (35 - keyLen) / 2 - 7 characters
                // and trailing context is (35 - keyLen) / 2 + 7, both clipped to the text. For
                // keyLen 5 at pos 40 in 100 characters, the half is 15, the start is 32 and the
                // end is 62. So out is text 32 to 40, the keyword, then text 45 to 62, cut on both
                // sides and wrapped as way 3.
                int backward_len = (35 - keyWord.length()) / 2;
                int forward_len = (35 - keyWord.length()) / 2;
                // Math.min keeps the start from passing pos when the keyword is long. With keyLen
                // 25 the half is 5, pos - (5 - 7) is pos + 2, and the start stays at pos, giving
                // no leading context.
                int backward_index = Math.min(pos, pos - (backward_len - 7) > 0 ? pos - (backward_len - 7) : 0);
                // Math.max likewise keeps the end at or after the keyword's end.
                int forward_index = Math.max(pos + keyLen, pos + (forward_len + 7) < searchedText.length() ? pos + (forward_len + 7) : searchedText.length());
                String out = searchedText.substring(backward_index, pos) + keyWord + searchedText.substring(pos + keyLen, forward_index);
                // Way 1 marks only the start as cut, way 3 marks both ends and way 2 marks only
                // the end; a snippet covering the whole text is left unmarked.
                if (backward_index > 0 && forward_index == searchedText.length()) {//if backword > 0 , and forword = length of search text
                    out = wrapSnippet(1, out);
                } else if (backward_index > 0 && forward_index < searchedText.length()) {
                    out = wrapSnippet(3, out);
                } else if (backward_index == 0 && forward_index < searchedText.length()) {
                    out = wrapSnippet(2, out);
                }
                HighlightedText mSbHighLight = buildHighlightSpan(keyWord, out);
                String anchor = "#find" + count.matchCount;
                SearchResult sr = new SearchResult(chapterIndex, chapterId, anchor, mSbHighLight);
                searchResults.add(sr);
            } else {
                // A match at the start has no leading context and takes up to 35 - keyLen
                // following characters, for example 30 for a 5-character keyword.
                if (pos == 0) {
                    int temp_pos = keyWord.length();
                    int forward_len = 35 - keyWord.length();
                    int forward_index = temp_pos + forward_len > searchedText.length() ? searchedText.length() : temp_pos + forward_len;
                    String out = keyWord + searchedText.substring(temp_pos, forward_index);
                    if (forward_index < searchedText.length())
                        out = wrapSnippet(2, out);
                    HighlightedText mSbHighLight = buildHighlightSpan(keyWord, out);
                    String anchor = "#find" + count.matchCount;
                    SearchResult sr = new SearchResult(chapterIndex, chapterId, anchor, mSbHighLight);
                    searchResults.add(sr);
                } else if (pos == searchedText.length()) {
                    int back_len = 35 - keyWord.length();
                    int back_index = pos - back_len > 0 ? pos - back_len : 0;

                    String out = searchedText.substring(back_index, pos - 1 > 0 ? pos - 1 : 0) + keyWord;
                    if (back_index > 0) out = wrapSnippet(1, out);
                    HighlightedText mSbHighLight = buildHighlightSpan(keyWord, out);
                    String anchor = "#find" + count.matchCount;
                    SearchResult sr = new SearchResult(chapterIndex, chapterId, anchor, mSbHighLight);
                    searchResults.add(sr);
                }
            }
            // The count advances outside the branches, once for every match, keeping the numbers
            // in step with the order of matches.
            count.matchCount += 1;
            // The search restarts after the keyword, so overlapping occurrences are counted once,
            // e.g. "aa" in "aaa".
            searchedText = searchedText.substring(pos + keyLen, searchedText.length());
        }
    }

    /**
     * Adds "..." before the snippet for way 1, after it for way 2 and on both sides for way 3; any
     * other value returns the snippet unchanged.
     */
    private static String wrapSnippet(int way, String message) {
        if (way == 1) {
            return "..." + message;
        } else if (way == 2) {
            return message + "...";
        } else if (way == 3) {
            return "..." + message + "...";
        }
        return message;
    }

    /**
     * Appends a viewport meta that fits the page to the device and turns off user zoom.
     */
    private static void addViewportMeta(Document doc) {
        doc.head().append("<meta name=\"viewport\" content=\"width=device-width,height=device-height,user-scalable=no\" />\r\n");
    }

    /**
     * Adds a viewport meta when the document has no meta tags or no viewport among them. The flag
     * is cleared only in search mode, where an existing viewport is pinned to scale 1. Outside
     * search, a new viewport meta is appended even when one already exists.
     */
    private static void ensureViewportMeta(Document doc, int pageWidth, int pageHeight, boolean forSearch) {
        Elements metas = doc.getElementsByTag("meta");
        if (metas.size() == 0) {
            addViewportMeta(doc);
        } else {
            boolean viewportMetaNotFound = true;
            for (Element meta : metas) {
                if (meta.attr("name").equals("viewport")) {
                    if (forSearch) {
                        meta.attr("content", "width=device-width,height=device-height,initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no");
                        viewportMetaNotFound = false;
                    }
                }
            }
            if (viewportMetaNotFound) {
                addViewportMeta(doc);
            }
        }
    }

    /**
     * Empties the shared cache if it has been created; a cache that was never created stays null.
     */
    public static void clearCachedText() {
        if (textCache != null) {
            if (!textCache.isEmpty()) {
                textCache.clear();
            }
        }
    }
    /**
     * Creates the shared map on first use; a repeated key replaces the earlier text.
     */
    public static void putCachedText(int key, String searchText) {
        if(textCache == null) {
            textCache = new HashMap<>();
        }
        textCache.put(key, searchText);
    }

    /**
     * Scans the entries for an equal key, unboxing each Integer before comparing by value; returns
     * "" when the cache is missing or has no such key.
     */
    public static String getCachedText(int key) {
        if (textCache != null) {
            for (Map.Entry<Integer, String> entry : textCache.entrySet()) {
                if (entry.getKey() == key) return entry.getValue();
            }
        }
        return "";
    }

    /**
     * Column width is half the page width when left is set and the full width otherwise, e.g. 1080
     * gives 540. The height is the page height less 40px, matching the 40px padding-top that
     * buildStyleSheet puts on html. The style element is prepended, so the document's own head
     * stylesheets come later in the cascade and win over these rules at equal specificity.
     */
    private static void addColumnStyle(Document doc, int pageWdith, int pageHeight, boolean forSearch, int reading_layout, boolean left) {
        int colWidth = (left ? pageWdith / 2 : pageWdith) + 0;
        int height = pageHeight - 40;
        String cssContent = buildStyleSheet(forSearch, reading_layout, colWidth, height);
        Element style = doc.createElement("style");
        style.append(cssContent);
        doc.head().prepend(style.outerHtml());
    }

    /**
     * Highlights keyword occurrences across the body, numbering them from 0. An error is logged
     * and leaves the document with whatever changes were already made.
     */
    private static void highlightSearchKeyword(Document doc, String keyWord) {
        try {
            Elements phraseList = doc.body().children();
            SearchCounter count = new SearchCounter(0);
            highlightTextNodes(doc, phraseList, count, keyWord);
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    /**
     * Every span in the document, however deeply nested, gets the paragraph declarations and font
     * family ahead of its own style with font properties stripped; noModify classes are not
     * checked here.
     */
    private static void applySpanStyles(Document doc, String autoContentP, String autoFontFamilyStr) {
        Elements spans = doc.getElementsByTag("span");
        if (spans.size() > 0) {
            for (Element span : spans) {
                String spanStyle = span.attr("style");
                span.attr("style", autoContentP + autoFontFamilyStr + stripFontStyles(span.tagName(), spanStyle));
            }
        }
    }

    /**
     * Gives every iframe the same id and centres its parent with absolute positioning on all four
     * sides and auto margins.
     */
    private static void fixIframes(Document doc, String currentPath, String currentDir, int pageWdith, int pageHeight, boolean left) {
        Elements iframes = doc.getElementsByTag("iframe");
        for (Element e : iframes) {
            e.attr("id", "epubx_iframe");
            e.parent().attr("style", "position:absolute;top:0;left:0;right:0;bottom:0;margin:auto;");
        }
    }

    /**
     * Handles HTML img elements first, then SVG image elements, each through fixSvgImages; outside
     * search, svg elements in the body are then hidden.
     */
    private static void fixImages(Document doc, String baseDir, String basePath, JSONObject image4Reflow, int pageWidth, int pageHeight, boolean isWebPage, int reading_layout, boolean forSearch) {
        Elements images = doc.getElementsByTag("img");
        if (images.size() > 0) {
            fixSvgImages(images, baseDir, basePath, image4Reflow, pageWidth, pageHeight, isWebPage, reading_layout, forSearch);
        }
        images = doc.getElementsByTag("image");
        if (images.size() > 0) {
            fixSvgImages(images, baseDir, basePath, image4Reflow, pageWidth, pageHeight, isWebPage, reading_layout, forSearch);
            if (!forSearch) {
                doc.body().getElementsByTag("svg").attr("style", "display:none");
            }
        }
    }

    /**
     * Takes each image's source from xlink:href, as on SVG image elements, or else from src.
     * Outside search, an SVG image element is renamed to img and carries the same source. The
     * source is URL-decoded so it can match the hrefs in image4Reflow, and the matched metadata
     * decides how the element is styled.
     */
    private static void fixSvgImages(Elements images, String baseDir, String basePath, JSONObject image4Reflow, int pageWidth, int pageHeight, boolean isWebPage, int reading_layout, boolean forSearch) {
        for (Element img_svg : images) {
            String src = img_svg.attr("xlink:href");

            // The height cap is 80% of the page height less 112px, e.g. 1920 gives (1920 - 112) *
            // 0.8 = 1446.
            int imageMaxHeight = (int) ((pageHeight - 112) * 0.8);
            int imgType = 0;// image 为1， img 为2

            if (src.isEmpty()) {
                src = img_svg.attr("src");
                imgType = 2;
            } else {
                if (forSearch) {//search use <image> instead of <img>
                    imgType = 1;
                } else {
                    //transfer image to img right here
                    img_svg.tagName("img");
                    img_svg.removeAttr("xlink:href");
                    img_svg.attr("src", src);
                    imgType = 2;
                }
            }
            try {
                // A decode failure is printed, and the undecoded source is used for matching.
                src = URLDecoder.decode(src, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            ImageInfo imgInfo = findImageInfo(image4Reflow, src);

            // Images whose metadata gives a width from 1 to 100 keep their markup and styles
            // untouched.
            if (((imgInfo.width > 0) && (imgInfo.width <= 100))) continue;
            // Web pages are styled only when the metadata supplies both dimensions.
            if (isWebPage) {
                if (imgInfo.width != 0 && imgInfo.height != 0) {
                    setImageStyle(img_svg, imgType, imgInfo, pageWidth, imageMaxHeight, reading_layout, forSearch);
                }
            } else {
                if (!imgInfo.src.isEmpty()) {
                    String realFileName = imgInfo.src.substring(imgInfo.src.lastIndexOf("/") + 1);
                    String currentFileName = CacheKeyUtil.getCacheKey(realFileName);
                    String path = baseDir.replace("file://", "") + "images/" + currentFileName;
                    File file = new File(path);
                    imgInfo.src = file.exists() ? "data:image/jpeg;base64," + encodeBitmapToBase64(decodeObfuscatedBitmap(file)) : basePath + imgInfo.src;
                    setImageStyle(img_svg, imgType, imgInfo, pageWidth, imageMaxHeight, reading_layout, forSearch);
                    // Outside search, img elements whose parent class has no "float" are centred
                    // by appending auto horizontal margins.
                    if (imgType == 2 && !forSearch) {
                        if (!img_svg.parent().attr("class").contains("float"))
                            img_svg.attr("style", img_svg.attr("style") + "margin: 0 auto;");
                    }
                } else {
                    // Without metadata only caps apply: an SVG image constrains its parent, and an
                    // img outside search is capped and centred unless its parent is floating.
                    if (imgType == 1) {
                        img_svg.parent().attr("style", "max-width:100%;" + "display:block;" + "max-height:" + imageMaxHeight + "px;");
                    } else if (imgType == 2 && !forSearch) {
                        if (!img_svg.parent().attr("class").contains("float"))
                            img_svg.attr("style", "max-width:100%;display:block;" + "margin: 0 auto;" + "max-height:" + imageMaxHeight + "px;");
                    }
                }
            }
        }
    }

    /**
     * In search mode, an SVG image's parent is capped and pushed down by a quarter of the height
     * cap, and an img is put into a hidden, absolutely centred div. Outside search, layouts 1, 2
     * and 3 cap the image or its parent by the height cap and give img parents auto size; layout 2
     * skips the class checks, and other layouts leave the element alone.
     */
    private static void setImageStyle(Element img_svg, int imgType, ImageInfo imgInfo, int pageWidth, int imageMaxHeight, int reading_layout, boolean forSearch) {
        if (forSearch) {
            if (imgType == 1) {
                img_svg.parent().attr("style", "position:relative;" + "width:auto;height:auto;" + "max-width:100%;display:block;" + "max-height:" + (imageMaxHeight) + "px;top:" + (imageMaxHeight / 4) + "px;");
            } else {
                if (!forSearch) {
                    // shrink an image that is taller than the page
                    if (imgInfo.height > imageMaxHeight)
                        imgInfo.height = (int) (imgInfo.height * 0.86);
                }
                // An img with no parent gets a new div wrapper sized from the metadata; an
                // existing div parent is reused and given position and display but no size.
                if (!img_svg.hasParent()) {
                    img_svg.wrap("<div style=\"display:none;position: absolute; top: 0px; left: 0px; right: 0px; bottom: 0px; margin: auto;" + "width:" + imgInfo.width + "px;height:" + imgInfo.height + "px;\"></div>");
                } else {
                    if (img_svg.parent().tagName().equals("div")) {
                        img_svg.parent().attr("style", "display:none;position: absolute; top: 0px; left: 0px; right: 0px; bottom: 0px; margin: auto;");
                    } else {
                        img_svg.wrap("<div style=\"display:none;position: absolute; top: 0px; left: 0px; right: 0px; bottom: 0px; margin: auto;" + "width:" + imgInfo.width + "px;height:" + imgInfo.height + "px;\"></div>");
                    }
                }
            }
        } else {
            if (reading_layout == 1 || reading_layout == 3) {
                if (imgType == 1) {
                    img_svg.parent().attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;" + "max-height:" + imageMaxHeight + "px;");
                } else if (imgType == 2) {
                    String attr_class = img_svg.attr("class");
                    // Images with class pic-h-1, pic-s-2 or noModify keep their own style.
                    // image-alone images whose style already sets a width keep it, and those
                    // without get a cap that leaves width free.
                    if (!attr_class.contains("pic-h-1") && !attr_class.contains("pic-s-2") && !attr_class.contains("noModify")) {
                        if (attr_class.contains("image-alone")) {
                            if (!img_svg.attr("style").contains("width"))
                                img_svg.attr("style", "position:relative;height:auto;" + "max-width:100%;display:block;" + "max-height:" + imageMaxHeight + "px;");
                        } else
                            img_svg.attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;" + "max-height:" + imageMaxHeight + "px;");
                    }

                    // Floating or protected parents stop styling here; otherwise the parent
                    // becomes the target. When there is no parent, the image's own style is
                    // replaced by auto sizing.
                    if (img_svg.hasParent()) {
                        String attr_class_n = img_svg.parent().attr("class");
                        if (attr_class_n.equals("tupian-float-left") || attr_class_n.equals("tupianl") || attr_class_n.contains("float") || attr_class_n.contains("pic-h-1") || attr_class_n.contains("pic-s-2") || attr_class_n.contains("noModify"))
                            return;
                        else
                            img_svg = img_svg.parent();
                    }
                    img_svg.attr("style", "width:auto;height:auto;");
                }
            } else if (reading_layout == 2) {
                if (imgType == 1) {
                    img_svg.parent().attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;" + "max-height:" + imageMaxHeight + "px;");
                } else if (imgType == 2) {
                    // Layout 2 caps every img without checking classes, then sets the parent, or
                    // the image itself when it has no parent, to auto size.
                    String style = "position:relative;max-width:100%;" + "display:block;" + "max-height:" + imageMaxHeight + "px;";
                    img_svg.attr("style", style);
                    if (img_svg.hasParent())
                        img_svg = img_svg.parent();
                    img_svg.attr("style", "width:auto;height:auto;");
                }
            }
        }
    }

    /**
     * Recursively styles text elements by putting paragraph or heading declarations and the font
     * family ahead of each element's existing style, with its font properties stripped. The
     * remaining old declarations come last, so a text-align kept from the page still beats the
     * added justify. Elements with class noModify are skipped along with their whole subtree.
     * Elements with exactly one child are styled but not descended into, and tables get only the
     * font family.
     */
    private static void applyParagraphStyles(Elements e, String autoContentP, String autoContentLi, String autoFontFamilyStr) {
        for (Element ee : e) {
            String attrClass = ee.attr("class");
            if (attrClass != null && attrClass.contains("noModify")) continue;
            if (ee.childrenSize() == 1) {
                String elementName = ee.tagName();
                String previousStyle = ee.attr("style");
                previousStyle = stripFontStyles(elementName, previousStyle);
                String element_style;

                if (isTextTag(elementName)) {
                    String attr_class = attrClass;

                    if (elementName.equals("p")) {
                        String text_align = "";
                        if (attr_class != null) {
                            text_align = attr_class.contains("copyright") || !attr_class.contains("right") && !attr_class.contains("left") && !attr_class.contains("float") && !attr_class.contains("bodycontent-text1") ? "text-align:justify;" : "";
                            element_style = autoContentP + autoFontFamilyStr + text_align + previousStyle;
                        } else {
                            element_style = autoContentP + autoFontFamilyStr + "text-align:justify;" + previousStyle;
                        }
                    } else if (elementName.equals("h1") || elementName.equals("h2") || elementName.equals("h3") || elementName.equals("h4") || elementName.equals("h5") || elementName.equals("h6")) {
                        // Headings take the heading declarations instead of the paragraph ones.
                        element_style = autoContentLi + autoFontFamilyStr + "" + previousStyle;
                    } else {
                        element_style = autoContentP + autoFontFamilyStr + previousStyle;
                    }
                    ee.attr("style", element_style);
                } else if (elementName.equals("table")) {
                    element_style = autoFontFamilyStr + previousStyle;
                    ee.attr("style", element_style);
                }
            } else if (ee.childrenSize() > 1) {
                String elementName = ee.tagName();
                String previousStyle = ee.attr("style");
                previousStyle = stripFontStyles(elementName, previousStyle);
                String element_style;

                if (isTextTag(elementName)) {
                    if (elementName.equals("p")) {
                        element_style = autoContentP + autoFontFamilyStr + "" + previousStyle;
                    } else {
                        element_style = autoContentP + autoFontFamilyStr + previousStyle;
                    }
                    ee.attr("style", element_style);
                } else if (elementName.equals("table")) {
                    element_style = autoFontFamilyStr + previousStyle;
                    ee.attr("style", element_style);
                }
                // Children are styled after the parent, so recursion depth follows the element
                // nesting.
                applyParagraphStyles(ee.children(), autoContentP, autoContentLi, autoFontFamilyStr);
            } else {
                // Leaf elements are styled only when they are text tags, and leaf headings get
                // paragraph sizes rather than heading sizes.
                String elementName = ee.tagName();
                if (isTextTag(elementName)) {
                    String previousStyle = ee.attr("style");
                    previousStyle = stripFontStyles(elementName, previousStyle);
                    String element_style = autoContentP + autoFontFamilyStr + previousStyle;
                    ee.attr("style", element_style);
                }
            }
        }
    }

    /**
     * Turns one chapter's raw HTML into the page shown in the reader. The steps run in a fixed
     * order: keyword spans are added first so later span styling reaches them, and the head is
     * cached per page before scripts and styles are added. buildBodyStyle runs last because it
     * rebuilds the body. Any exception is logged and yields an empty string.
     */
    public static String buildPageHtml(int page, String currFilePathWithoutName, String basePath, String rawString, JSONObject image4Reflow, boolean left, int pageWidth, int pageHeight, int reading_layout, boolean forSearch, boolean isWebPage, String searchText, PageLayoutInfo pageLayoutInfo) {
        String html;
        try {
            Document doc = org.jsoup.Jsoup.parse(rawString);
            if (!searchText.isEmpty()) {
                highlightSearchKeyword(doc, searchText);
            }
            Element head = doc.head();
            // The cached text is the head markup alone, taken here so it excludes the scripts,
            // stylesheet and viewport meta added next.
            html = head.outerHtml();
            if (!isWebPage)
                putCachedText(page, html);
            // The scripts are referenced by relative name, so they resolve against the base URL
            // the page is loaded with.
            head.append("<script src = \"zepto.js\"></script>\r\n<script src = \"epubxNote.js\"></script><script src = \"epubStyle.js\"></script>");
            addColumnStyle(doc, pageWidth, pageHeight, forSearch, reading_layout, left);

            ensureViewportMeta(doc, pageWidth, pageHeight, forSearch);

            fixIframes(doc, currFilePathWithoutName, basePath, pageWidth, pageHeight, left);

            fixImages(doc, currFilePathWithoutName, basePath, image4Reflow, pageWidth, pageHeight, isWebPage, reading_layout, forSearch);

            html = buildBodyStyle(doc, reading_layout, pageWidth, pageHeight, forSearch, pageLayoutInfo, isWebPage, left);
        } catch (Exception e) {
            LogFiles.logError(e);
            html = "";
        }
        return html;
    }

    /**
     * Returns the first entry whose href and src contain one another, ignoring surrounding spaces.
     * With no match, null JSON or a JSON error, the ImageInfo keeps its defaults. A missing "img"
     * array keeps them too.
     */
    public static ImageInfo findImageInfo(JSONObject image4Reflow, String src) {
        ImageInfo imgInfo = new ImageInfo();
        if (image4Reflow != null) {
            try {
                JSONArray imageInfoArray = image4Reflow.optJSONArray("img");
                if (imageInfoArray != null && imageInfoArray.length() > 0) {
                    for (int i = 0; i < imageInfoArray.length(); i++) {
                        JSONObject imageInfo = imageInfoArray.getJSONObject(i);
                        String currSrc = imageInfo.getString("href");
                        // Containment is checked in both directions on trimmed strings, so src
                        // "../images/a.jpg" matches href "images/a.jpg", and an empty href matches
                        // any src. The first such entry wins even if a later one matches exactly.
                        if (src.trim().contains(currSrc.trim()) || currSrc.trim().contains(src.trim())) {
                            //cache matched
                            String deshref = imageInfo.getString("deshref");
                            int width = imageInfo.getInt("width");
                            int height = imageInfo.getInt("height");
                            imgInfo.set(deshref, width, height);
                            return imgInfo; //only find first one
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return imgInfo;
    }

    /**
     * Keeps each declaration of an inline style that names none of text-indent, font-size,
     * margin-bottom, line-height or font-family, ending each with ";". For
     * "font-size:12px;color:red" it returns "color:red;", and null or empty input gives "".
     */
    private static String stripFontStyles(String elementName, String previousStyle) {
        String element_style = "";
        if (previousStyle != null) {
            if (!previousStyle.isEmpty()) {
                String[] strings = previousStyle.split(";");
                for (String str : strings) {
                    //ignore font style
                    if (!(str.contains("text-indent:")) && !(str.contains("font-size:")) && !(str.contains("margin-bottom:")) && !(str.contains("line-height:")) && !(str.contains("font-family:"))) {
                        element_style += str;
                        element_style += ";";
                    }
                }
            }
        }
        return element_style;
    }

    /**
     * Builds the page stylesheet. Outside search it starts with an html rule that lays content out
     * in columns colWidth pixels wide at the given height, with no gap for layout 1 and 20px
     * otherwise. The rules for the epubx_search highlight classes, tables, links, divs and the
     * three font faces are included in both modes, and the font files are referenced by relative
     * name.
     */
    private static String buildStyleSheet(boolean forSearch, int reading_layout, int colWidth, int height) {
        int columnGap = reading_layout == 1 ? 0 : 20;
        String autoFontStyle = "html{padding-top:40px;-webkit-column-gap:" + columnGap + "px;" + "-moz-column-gap:" + columnGap + "px;" + "column-gap:" + columnGap + "px;" + "-webkit-column-width:" + colWidth + "px;" + "-moz-column-width:" + colWidth + "px;" + "column-width:" + colWidth + "px;" + "height:" + height + "px;" + "width:100%;" + "box-sizing:border-box;" + "}\r\t";
        String cssContent = forSearch ? "" : autoFontStyle;
        cssContent += ".epubx_search{background:yellow;}\r\t" +
                ".epubx_search1{background:#FF9933;}\r\t" +
                "table tr{line-height:1rem;font-size:0.4rem;}\r\t" +
                "table{zoom:0.3;}\r\t" +
                ".wf-loading p{visibility:hidden;}\r\t" +
                "a{word-wrap: break-word;word-break: normal;}\r\t" +
                "div{word-wrap: break-word;word-break: normal;}\r\t" +
                "  @font-face {\n" +
                "      font-family:epubx_simkai;\n" +
                "      src:url('SIMKAI.woff2');\n" +
                "  }" +
                "  @font-face {\n" +
                "      font-family:epubx_simsun;\n" +
                "      src:url('SSJT.woff2');\n" +
                "  }" +
                "  @font-face {\n" +
                "      font-family:epubx_simyou;\n" +
                "      src:url('SIMYOU.woff2');\n" +
                "  }";
        return cssContent;
    }

    /**
     * Sizes the buffer from available() and fills it with one read; returns null when the file
     * cannot be opened or read.
     */
    public static byte[] readFileBytes(String path) {
        byte[] value = null;
        try {
            File file = new File(path);
            FileInputStream is = new FileInputStream(file);
            int size = is.available();
            value = new byte[size];
            is.read(value);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null for an empty path or when reading or parsing fails.
     */
    public static JSONObject readJsonFile(String path) {
        if (!path.isEmpty()) {
            String result = null;
            try {
                result = BitmapLoader.readFileToString(new File(path));
                JSONObject jsonObject = new JSONObject(result);
                return jsonObject;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Compresses to WEBP at quality 100 and Base64-encodes with Android's DEFAULT flags, which
     * break the output into lines; a null bitmap gives null.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (null != bitmap) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);

                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream again has no effect, so the repeat in finally only
            // matters if the try block threw before closing.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static String decodeUnicodeEscapes(String unescaped) {
        Matcher matcher = UNICODE_ESCAPE_PATTERN.matcher(unescaped);
        StringBuffer buffer = new StringBuffer(unescaped.length());
        while (matcher.find()) {
            String intStr = matcher.group(1);
            int value = Integer.parseInt(intStr, 16);
            String in = Character.toString((char) value);
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(in));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * Exact, case-sensitive lookup in a fixed list of inline and block text tags that includes p,
     * div and h1 to h6 but not span, li or table.
     */
    private static boolean isTextTag(String elementName) {
        String[] format_tags = {"abbr", "address", "strong", "b", "em", "i", "bdi", "bdo", "blockquote", "cite", "code", "del", "ins", "s", "dfn", "kbd", "mark", "small", "meter", "pre", "progress", "q", "time", "var", "p", "div", "h1", "h2", "h3", "h4", "h5", "h6"};
        return Arrays.asList(format_tags).contains(elementName);
    }
}
