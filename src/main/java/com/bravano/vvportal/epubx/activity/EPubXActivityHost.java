package com.bravano.vvportal.epubx.activity;

import com.bravano.vvportal.epubx.activity.pageinfo.ChapterPageRange;
import com.bravano.vvportal.reader.ReaderView;
import com.bravano.vvportal.reader.contract.ChapterContract;
import com.bravano.vvportal.reader.contract.NoteContract;
import com.bravano.vvportal.reader.contract.PageContract;

/**
 * Contract a page fragment relies on from its hosting activity; the fragment casts its activity to
 * this type on attach.
 */
public interface EPubXActivityHost {
    boolean isSearchMode();

    PageContract.PageCallback getPageCallback();

    void hideToolbar();

    NoteContract.NoteListener getNoteListener();

    void openNote(int chapterNum, ChapterPageRange pageRange, boolean isInCurPagePool);

    /**
     * The bookmark string and both flags are passed through as given; fromScroll marks a jump
     * caused by scrolling.
     */
    void openPage(int chapterNum, String bookmark, boolean isInCurPagePool, boolean fromScroll);

    void onBookChanged();

    void showPage(int chapterIndex);

    ReaderView getEpubState();

    void refreshPageState();

    void setTurnPageKind(int kind);

    ChapterContract.ChapterState getChapterState();

    /**
     * A trial reader asked for a chapter past the trial; chapterNum is the first locked chapter.
     * The chapter must not open.
     */
    void onTrialChapterReached(int chapterNum);
}
