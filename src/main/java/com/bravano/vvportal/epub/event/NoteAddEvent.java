/*
 * Bundles everything the note editor needs for one highlight: the chapter, the colour as both
 * index and string, the start offset, the percent, the paragraph tag, the selected text and the
 * prior note text. All fields are final and assigned once. show is not a constructor argument and
 * is always set to true, so isShow never reports false for any instance.
 */
package com.bravano.vvportal.epub.event;

/**
 * Posted by the reader page when a highlight is tapped to add or edit its note; EPubXActivity opens
 * the note editor. The note id is the highlight colour index (-1 reads it from the stored note), the
 * end position is the note's percent, and the remark is the note's paragraph tag. The note text
 * joins the texts of the notes the new mark replaced, for the editor to start from.
 */
public class NoteAddEvent {
    private final int chapterId;
    private final int colorIndex;
    private final String color;
    private final int startOffset;
    /**
     * Holds a percent rather than a character offset, so compare it with other percents and not
     * with startOffset.
     */
    private final int percent;
    private final String paragraphId;
    private final String selectedText;
    private final String note;
    private final boolean show;

    public NoteAddEvent(int chapterId, int colorIndex, String color, int startOffset, int percent,
            String paragraphId, String selectedText, String note) {
        this.chapterId = chapterId;
        this.colorIndex = colorIndex;
        this.color = color;
        this.startOffset = startOffset;
        this.percent = percent;
        this.paragraphId = paragraphId;
        this.selectedText = selectedText;
        this.note = note;
        this.show = true;
    }

    public boolean isShow() {
        return show;
    }

    public int getChapterId() {
        return chapterId;
    }

    public int getColorIndex() {
        return colorIndex;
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

    public String getSelectedText() {
        return selectedText;
    }

    public String getNote() {
        return note;
    }
}
