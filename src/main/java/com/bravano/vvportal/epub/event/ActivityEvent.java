/*
 * An immutable message with four constructors, one per kind of change; each fills its own field
 * and leaves the rest at 0, false or null. The type is passed in rather than set by the
 * constructor chosen, so sender and receiver must agree that it matches the field that was filled.
 */
package com.bravano.vvportal.epub.event;

/**
 * A reading-style change that EPubXActivity sends to every page fragment. The type says what
 * changed: 1 the background (re-measure after {@code value} ms), 2 the text colour, 3 the text size,
 * 4 the line spacing, 5 the font. Types 3 to 5 carry the chapter that was on screen.
 */
public class ActivityEvent {
    private final int type;
    private final int chapterNum;
    /** Re-measure delay in ms for type 1; a colour change re-measures at once. */
    private final int value;
    private final String color;
    private final boolean nightMode;
    private final int textSize;
    private final float lineSpace;
    private final String fontName;

    /**
     * Font change, with the chapter that was on screen.
     */
    public ActivityEvent(int chapterNum, String fontName, int type) {
        this.type = type;
        this.chapterNum = chapterNum;
        this.value = 0;
        this.color = null;
        this.nightMode = false;
        this.textSize = 0;
        this.lineSpace = 0f;
        this.fontName = fontName;
    }

    /**
     * Line spacing; pass a float such as 1.5f, because an int second argument such as 2 picks the
     * text-size constructor instead.
     */
    public ActivityEvent(int chapterNum, float lineSpace, int type) {
        this.type = type;
        this.chapterNum = chapterNum;
        this.value = 0;
        this.color = null;
        this.nightMode = false;
        this.textSize = 0;
        this.lineSpace = lineSpace;
        this.fontName = null;
    }

    /**
     * Text size; any int second argument selects this constructor.
     */
    public ActivityEvent(int chapterNum, int textSize, int type) {
        this.type = type;
        this.chapterNum = chapterNum;
        this.value = 0;
        this.color = null;
        this.nightMode = false;
        this.textSize = textSize;
        this.lineSpace = 0f;
        this.fontName = null;
    }

    /**
     * Colour change; chapterNum stays 0 here.
     */
    public ActivityEvent(String color, boolean nightMode, int type) {
        this.type = type;
        this.chapterNum = 0;
        this.value = 0;
        this.color = color;
        this.nightMode = nightMode;
        this.textSize = 0;
        this.lineSpace = 0f;
        this.fontName = null;
    }

    public int getType() {
        return type;
    }

    /**
     * Every constructor sets value to 0, so this returns 0 for each event built here.
     */
    public int getValue() {
        return value;
    }

    public String getColor() {
        return color;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public int getTextSize() {
        return textSize;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public String getFontName() {
        return fontName;
    }
}
