package com.bravano.vvportal.statistic;

import com.bravano.vvportal.model.Book;

/**
 * Runs recordPageView off the calling thread, passing title as the type and subtitle as the
 * source.
 */
public class StatisticTask implements Runnable{
    public Book item;
    public String subtitle;
    public String title;
    public Book fallbackItem;

    /**
     * The fallback item is used in place of item when it is not null.
     */
    public StatisticTask(Book item, String title, String subtitle, Book fallbackItem) {
        this.item = item;
        this.subtitle = subtitle;
        this.title = title;
        this.fallbackItem = fallbackItem;
    }

    @Override
    public void run() {
        StatisticLogger.recordPageView(item, title, subtitle, fallbackItem);
    }
}
