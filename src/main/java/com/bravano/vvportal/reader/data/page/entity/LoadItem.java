/*
 * Plain holder with public fields and no logic; callers fill it directly.
 */
package com.bravano.vvportal.reader.data.page.entity;

/**
 * A bookmarked page of a book to be synced: the book, the page and when it was bookmarked.
 */
public class LoadItem {
    public int bookId;
    public int pageId;
    public long time;
}
