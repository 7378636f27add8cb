/*
 * Holds one note as public mutable fields, set together by a single constructor and changeable
 * afterwards.
 */
package com.bravano.vvportal.epubx.activity.pageinfo;

/**
 * A note on an epub passage. id is the highlight colour index, altTag the tag of the highlighted
 * passage, startPos/endPos its offsets, autoValue the highlighted text, value the user's note, kind
 * 1 for a highlight and 2 for a written note, color the highlight colour and time when it was last
 * changed. The names follow the keys of the notes file (noteId, noteAltTag, ...).
 */
public class NoteItem implements java.io.Serializable {
    public int id;
    public String altTag;
    public int startPos;
    public int endPos;
    public String autoValue;
    public String value;
    /**
     * Any int is accepted here, not only 1 or 2.
     */
    public int kind;
    public String color;
    public String time;

    /**
     * Stores every value as given, with no checks: endPos is not required to follow startPos, and
     * null strings are kept.
     */
    public NoteItem(int id, String altTag, int startPos, int endPos, String autoValue, String value,
            int kind, String color, String time) {
        this.id = id;
        this.altTag = altTag;
        this.startPos = startPos;
        this.endPos = endPos;
        this.autoValue = autoValue;
        this.value = value;
        this.kind = kind;
        this.color = color;
        this.time = time;
    }
}
