/*
 * An immutable wrapper around a list of per-chapter notes. The list reference is stored and
 * returned as given, so every holder sees later changes to that list.
 */
package com.bravano.vvportal.epub.event;

import com.bravano.vvportal.epubx.activity.pageinfo.ChapterNotes;
import java.util.List;

/**
 * Carries the notes of a book after they were loaded or synced.
 */
public class NoteEvent {
    private final List<ChapterNotes> notes;

    public NoteEvent(List<ChapterNotes> notes) {
        this.notes = notes;
    }

    public List<ChapterNotes> getNotes() {
        return notes;
    }
}
