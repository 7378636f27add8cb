/*
 * An immutable record of one highlight to store: the colour as both index and string, the selected
 * text, the merged prior note text, the start offset, the percent and the paragraph tag, all fixed
 * in the constructor.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by the reader page when a new highlight is saved; EPubXActivity stores it as a note. The
 * note id is the colour index, the end position the percent, the remark the paragraph tag, and the
 * note text joins the texts of the notes it replaced.
 */
public class NoteSaveEvent {
    private final int colorIndex;
    private final String selectedText;
    /**
     * Stored exactly as the poster passed it, null included.
     */
    private final String note;
    private final String color;
    private final int startOffset;
    /**
     * Holds a percentage rather than a character offset, so its range is independent of
     * startOffset.
     */
    private final int percent;
    private final int kind;
    private final String paragraphId;

    public NoteSaveEvent(int colorIndex, String selectedText, String note, String color,
            int startOffset, int percent, int kind, String paragraphId) {
        this.colorIndex = colorIndex;
        this.selectedText = selectedText;
        this.note = note;
        this.color = color;
        this.startOffset = startOffset;
        this.percent = percent;
        this.kind = kind;
        this.paragraphId = paragraphId;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public String getSelectedText() {
        return selectedText;
    }

    public String getNote() {
        return note;
    }

    public String getColor() {
        return color;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getPercent() {
        return percent;
    }

    public String getParagraphId() {
        return paragraphId;
    }
}
