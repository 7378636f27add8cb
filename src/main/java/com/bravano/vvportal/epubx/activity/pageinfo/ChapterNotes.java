/*
 * Groups the notes of one chapter under its book and chapter number, and orders such groups by
 * chapter.
 */
package com.bravano.vvportal.epubx.activity.pageinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes of one chapter of an epub. Sorted by chapter number, as the notes file lists chapters in
 * order.
 */
public class ChapterNotes implements Comparable<ChapterNotes>, java.io.Serializable {
    public int bookId;
    public int chapterNum;
    public String chapterName;
    public List<NoteItem> notes;

    /**
     * The list starts with the given note, so a newly built group always holds at least one note.
     */
    public ChapterNotes(int bookId, int chapterNum, String chapterName, NoteItem firstNote) {
        this.bookId = bookId;
        this.chapterNum = chapterNum;
        this.chapterName = chapterName;
        this.notes = new ArrayList<>();
        this.notes.add(firstNote);
    }

    @Override
    public int compareTo(ChapterNotes other) {
        // Compares chapter numbers only, so two groups with the same number sort as equal even for
        // different books. Integer.compare avoids the overflow a subtraction could give.
        return Integer.compare(chapterNum, other.chapterNum);
    }
}
