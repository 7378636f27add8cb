/*
 * Holds the state that every reader shares about its open book and the reading record it keeps.
 * The viewer states add their own fields to it by extending it. Instance fields travel with the
 * state when it is serialized. The two static records are shared by all readers, and Java
 * serialization never writes static fields, so they are not saved with a serialized state.
 */
package com.bravano.vvportal.reader;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.record.MaterialRecord;

import java.io.Serializable;

/**
 * What every reader keeps about the book it shows and the reading record it writes: the book and
 * chapter, their ids, the user, how the book is laid out, and whether the record changed and must
 * be written. The viewer states extend it. The static records are the copy of the saved record the
 * open reader works on, and the newest record shown to the user.
 */
public class MaterialRecordHolder implements Serializable {
    /** The reader's copy of the saved record of the open book. */
    public static MaterialRecord currentRecord;
    /** The newest record of another device that was offered to the user. */
    public static MaterialRecord lastShownRecord;

    public Book book;
    public ChapterInfo chapter;
    public int bookId;
    public String bookCode;
    public int bookType;
    public int userId;
    /** When the reader was opened, in seconds. */
    public int timestamp;
    public boolean singlePageMode;
    public boolean isReflowable;
    public boolean isFixedLayout;
    public float screenDensity;
    public int extraPages;
    public int fontSizeLevel;
    /** The reading record changed and must be written. */
    public boolean dirty;
}
