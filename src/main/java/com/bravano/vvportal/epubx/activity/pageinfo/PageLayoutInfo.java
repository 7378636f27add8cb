/*
 * Carries the values a chapter page is styled with. It has two sets of accessors over the same
 * fields: the plain getters and setters, and the getContent and getHeading names that the HTML
 * styling reads. Progress, page count and notes are fixed at construction; the styling values can
 * change afterwards.
 */
package com.bravano.vvportal.epubx.activity.pageinfo;

/**
 * How a chapter page of an EPUB is laid out: text size, line and paragraph spacing of the body
 * text and of the headings, the font, night mode (grey text), the reading progress in the
 * chapter, its page count, the user's notes (JSON) and the image whose alt text is shown.
 */
public class PageLayoutInfo {
    private int fontSize;
    private float lineHeight;
    /**
     * Returned by getContentMarginBottom; it stays 0 until setParagraphHeight is called.
     */
    private float paragraphHeight;
    private int hxFontSize;
    private float hxLineHeight;
    private float hxParagraphHeight;
    private String fontFamily;
    private boolean nightMode;
    private final float progress;
    private final int pageCount;
    private final String notes;
    private String altTag;

    public PageLayoutInfo(int fontSize, float lineHeight, String fontFamily, boolean nightMode, float progress,
                          int pageCount, String notes) {
        // Headings start with the body's font size and line height. Both paragraph spacings start
        // at 0, and altTag starts at null.
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.fontFamily = fontFamily;
        this.nightMode = nightMode;
        this.progress = progress;
        this.pageCount = pageCount;
        this.notes = notes;
        this.hxFontSize = fontSize;
        this.hxLineHeight = lineHeight;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        // Changes only the body size; hxFontSize keeps its earlier value, so call setHxFontSize
        // too if headings should follow.
        this.fontSize = fontSize;
    }

    public float getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(float lineHeight) {
        // Like setFontSize, this leaves hxLineHeight as it was.
        this.lineHeight = lineHeight;
    }

    public void setParagraphHeight(float paragraphHeight) {
        this.paragraphHeight = paragraphHeight;
    }

    public void setHxFontSize(int hxFontSize) {
        this.hxFontSize = hxFontSize;
    }

    public void setHxLineHeight(float hxLineHeight) {
        this.hxLineHeight = hxLineHeight;
    }

    public void setHxParagraphHeight(float hxParagraphHeight) {
        this.hxParagraphHeight = hxParagraphHeight;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setAltTag(String altTag) {
        this.altTag = altTag;
    }

    public String getAltTag() {
        return altTag;
    }

    public float getProgress() {
        return progress;
    }

    public int getPageCount() {
        return pageCount;
    }

    // ---- as the chapter HTML is styled (EpubHtmlUtils) ----

    public int getContentFontSize() {
        // Reads the same field as getFontSize, so the two always agree; the other getContent and
        // getHeading getters likewise only rename fields.
        return fontSize;
    }

    public float getContentLineHeight() {
        return lineHeight;
    }

    public float getContentMarginBottom() {
        return paragraphHeight;
    }

    public int getHeadingFontSize() {
        return hxFontSize;
    }

    public float getHeadingLineHeight() {
        return hxLineHeight;
    }

    public float getHeadingMarginBottom() {
        return hxParagraphHeight;
    }

    public String getFontName() {
        return fontFamily;
    }

    public String getNotes() {
        return notes;
    }

    /** Night mode shows the text grey. */
    public boolean isGrayText() {
        return nightMode;
    }
}
