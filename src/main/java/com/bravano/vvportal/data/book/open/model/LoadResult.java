/*
 * Plain data holder with public mutable fields and no logic; the ints start at 0 and the booleans
 * at false until set.
 */
package com.bravano.vvportal.data.book.open.model;

/**
 * What the loading screen needs to open a book: the book, its code and type, the user, whether it can
 * be opened now, and whether opening waits for a pending download.
 */
public class LoadResult {
    public int bookId;
    public String bookCode;
    public int bookType;
    public int userId;
    public boolean openable;
    public boolean pending;
}
