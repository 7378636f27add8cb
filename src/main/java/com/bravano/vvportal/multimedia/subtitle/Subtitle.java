/*
 * Holds one lesson's subtitle in memory. SubtitleLoader creates it, fills items in file order, and
 * sets invalid when the file could not be read. The lookups in SubtitleLoader scan items.
 */
package com.bravano.vvportal.multimedia.subtitle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The subtitle of one lesson: which book and lesson it belongs to (the lesson's name names the
 * file), and its cues in time order. {@link #invalid} marks a subtitle whose file could not be
 * read, so it is not tried again for that lesson.
 */
public class Subtitle implements Serializable {

    public int bookId;
    public int lessonId;
    public String name;
    public boolean invalid;
    /**
     * Final, so the list object is never replaced. Its contents are filled by the loader. An
     * invalid subtitle may hold no cues or only the cues read before the failure.
     */
    public final ArrayList<SubtitleItem> items = new ArrayList<>();

    public Subtitle(int bookId, int lessonId, String name) {
        this.bookId = bookId;
        this.lessonId = lessonId;
        this.name = name;
    }
}
