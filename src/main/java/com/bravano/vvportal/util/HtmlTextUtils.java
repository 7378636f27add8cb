/*
 * Stateless string helpers. Each text clean-up maps null or empty input to an empty string, so
 * calls can be chained without null checks. normalizeTitle builds on normalizeHtml, and
 * getFileName forwards to FilePaths.
 */
package com.bravano.vvportal.util;

import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

/**
 * Text clean-up for book content (titles, notes, HTML fragments) and file names taken from
 * book data.
 */
public class HtmlTextUtils {

    /** The last path segment of a path or URL. */
    public static String getFileName(String path) {
        return FilePaths.getFileName(path);
    }

    /** The name with the characters no file system accepts replaced by "_". */
    public static String toFileName(String name) {
        // Each forbidden character is replaced on its own, so the length is kept: "a/b:c" becomes
        // "a_b_c".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** The text of an HTML fragment, without tags or entities. */
    public static String normalizeHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // Legacy mode turns block tags such as paragraphs into line breaks, which is why
        // normalizeTitle collapses whitespace afterwards.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** A table-of-contents title: plain text on one line, trimmed. */
    public static String normalizeTitle(String title) {
        // For example, "<b>Unit 1</b>" followed by a line break and "  Birds" becomes "Unit 1
        // Birds".
        return normalizeHtml(title).replaceAll("\\s+", " ").trim();
    }

    /** A note's text on one line; null becomes "". */
    public static String normalizeNoteText(String text) {
        // Only line breaks are joined, with a run of CR and LF becoming one space; spaces and tabs
        // inside the text stay as they are.
        return text == null ? "" : text.replaceAll("[\\r\\n]+", " ").trim();
    }

    /** A URL-encoded id as the page sent it. */
    public static String decode(String encoded) {
        // Percent escapes are decoded, so "a%20b" becomes "a b".
        return encoded == null ? "" : Uri.decode(encoded);
    }

    /** A tag unique to one screen instance, for its network requests. */
    public static String getTag(Class<?> type) {
        // The nanosecond clock keeps two instances of the same screen apart: a class named Foo
        // gives "Foo" followed by a number.
        return type.getSimpleName() + System.nanoTime();
    }
}
