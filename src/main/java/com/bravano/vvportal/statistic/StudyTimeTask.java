/*
 * A Runnable that StatisticService schedules every 59 seconds to record a lesson content view, all
 * under one session id. Its public fields let the service decide whether to reuse it.
 */
package com.bravano.vvportal.statistic;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;

public class StudyTimeTask implements Runnable {

    public Book book;
    public MediaItem2 lesson;
    public String sessionId;
    public String bookVersion;

    public StudyTimeTask(Book book, MediaItem2 lesson, String bookVersion, String sessionId) {
        this.book = book;
        this.lesson = lesson;
        this.sessionId = sessionId;
        this.bookVersion = bookVersion;
    }

    @Override
    public void run() {
        StatisticLogger.recordContentView(book, lesson, bookVersion, sessionId);
    }
}
