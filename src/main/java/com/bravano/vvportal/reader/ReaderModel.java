package com.bravano.vvportal.reader;

import com.bravano.vvportal.Presenter;

/**
 * Supplies the page each chapter opens at and the book's page total, which the view forwards.
 */
public interface ReaderModel extends Presenter<ReaderView> {

    int getChapterTargetPage(int chapterIndex);

    int getTotalPages();
}
