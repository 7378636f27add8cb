package com.bravano.vvportal.reader.contract;

/**
 * The notes of the EPUB reader as its pages see them.
 */
public interface NoteContract {

    /**
     * Takes the note actions of a page (NoteActivityCallback ties it to the reader); the reader
     * hands it to its note list as that list's callback. No page calls it yet.
     */
    interface NoteListener extends com.bravano.vvportal.epubreader.menu.NoteListFragment.Callback {
    }
}
