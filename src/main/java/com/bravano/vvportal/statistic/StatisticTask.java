package com.bravano.vvportal.statistic;

import com.bravano.vvportal.model.Book;

/**
 * Runs recordPageView off the calling thread, passing bookVersion as the type and sessionId as the
 * source.
 */
public class StatisticTask implements Runnable{
    public Book book;
    public String sessionId;
    public String bookVersion;
    public Book parentBook;

    /**
     * The parent book is used in place of book when it is not null.
     */
    public StatisticTask(Book book, String bookVersion, String sessionId, Book parentBook) {
        this.book = book;
        this.sessionId = sessionId;
        this.bookVersion = bookVersion;
        this.parentBook = parentBook;
    }

    @Override
    public void run() {
        StatisticLogger.recordPageView(book, bookVersion, sessionId, parentBook);
    }
}
