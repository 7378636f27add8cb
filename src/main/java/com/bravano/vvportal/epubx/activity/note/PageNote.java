/*
 * Holds one note row as plain mutable fields with no constructor logic. Every field stays at zero
 * or null until it is assigned.
 */
package com.bravano.vvportal.epubx.activity.note;

import java.io.Serializable;

/**
 * A highlighted passage of an EPUB chapter with the user's note on it (a row of epub_note): its
 * chapter, its start and end in the chapter text, the text, the note, its kind and colour.
 */
public class PageNote implements Serializable {
    public int userId;
    public int chapterId;
    public String chapterName;
    public int id;
    public String altTag;
    public int startPos;
    public int endPos;
    public String text;
    public String note;
    public int kind;
    public String color;
    public String time;
}
