package com.bravano.vvportal.epubx.activity;

import com.bravano.vvportal.epubx.activity.pageinfo.ChapterPageRange;
import com.bravano.vvportal.reader.ReaderView;
import com.bravano.vvportal.epubreader.menu.CatalogueFragment;
import com.bravano.vvportal.epubreader.menu.NoteListFragment;
import com.bravano.vvportal.epubreader.menu.TocFragment;

/**
 * Contract a page fragment relies on from its hosting activity; the fragment casts its activity to
 * this type on attach.
 */
public interface EPubXActivityHost {
    boolean isPagesComputed();

    CatalogueFragment.JumpListener getCatalogueListener();

    void hideToolbar();

    NoteListFragment.Callback getNoteCallback();

    void jumpTo(int gotoFrom, ChapterPageRange pageRange, boolean isSearch);

    /**
     * The bookmark string and both flags are passed through as given; fromScroll marks a jump
     * caused by scrolling.
     */
    void openPage(int chapterNum, String bookmark, boolean isInCurPagePool, boolean fromScroll);

    void exitToBook();

    void jumpToEndPage(int targetId);

    ReaderView getEpubState();

    void toggleToolbar();

    /** Shows the toolbar over the page. */
    void showToolbarOverlay();

    /** The reader was touched: the screen stays on a while longer. */
    void keepScreenOn();

    void setReaderBackground(int color);

    TocFragment.OnTocItemClickListener getTocListener();

    /**
     * A trial reader asked for a chapter past the trial; chapterNum is the first locked chapter.
     * The chapter must not open.
     */
    void onTrialChapterReached(int chapterNum);
}
