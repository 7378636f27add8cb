package com.bravano.vvportal.reader;

import com.bravano.vvportal.Presenter;

/**
 * Supplies per-chapter page counts and the chapter total that the view forwards.
 */
public interface ReaderModel extends Presenter<ReaderView> {

    int getChapterPageCount(int chapterIndex);

    int getChapterCount();
}
