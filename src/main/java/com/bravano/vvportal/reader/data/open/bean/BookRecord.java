/*
 * Holds public fields only, with no logic; a new record keeps Java's defaults, 0 and null, until
 * the caller fills it. Every value is an int or a String except startOffset, a float, and the
 * layout flags are kept as ints, not booleans.
 */
package com.bravano.vvportal.reader.data.open.bean;

/**
 * The files and layout of a downloaded book as the course database keeps them (table book_info): the
 * book's folder and file names, page counts, where reading starts, and its layout flags.
 */
public class BookRecord {
    public int bookId;
    public int bookNo;
    public int categoryId;
    public String bookPath;
    public String fileName;
    public String epubFileName;
    public String alternateFileName;
    public String baseUrl;
    public int pageCount;
    public int pageTotal;
    public int startPage;
    public float startOffset;
    public int reflowFlag;
    public int fixedLayoutFlag;
    public int fixedFlag;
    public int coverFlag;
    public int leftRightFlag;
    public int upDownFlag;
    public int lastLayout;
    public int pageLayoutA;
    public int pageLayoutB;
    public int extraPages;
    public int fontSizeLevel;
}
