/*
 * An immutable value object for the search results list. Every field is fixed in a constructor and
 * only read through getters. The keyword-only constructor fills chapter 0 with an empty title and
 * href, and compareTo looks only at the chapter number.
 */
package com.bravano.vvportal.epubx.search.model;

/**
 * One hit of an epub text search: its chapter number and title, the anchor of the hit in the
 * chapter and the snippet around it. A result made from a keyword alone stands for "no hits" and
 * shows the keyword. Results sort by chapter.
 */
public class SearchResult implements Comparable<SearchResult> {
    private final int chapterNum;
    private final String chapterTitle;
    private final String href;
    /**
     * Kept as a CharSequence so a spanned snippet such as HighlightedText keeps its colour span.
     */
    private final CharSequence content;

    public SearchResult(int chapterNum, String chapterTitle, String href, CharSequence content) {
        this.chapterNum = chapterNum;
        this.chapterTitle = chapterTitle;
        this.href = href;
        this.content = content;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public String getHref() {
        return href;
    }

    public CharSequence getContent() {
        return content;
    }

    /**
     * Chapter 0, so this result sorts before any hit with a positive chapter number.
     */
    public SearchResult(String keyword) {
        this.chapterNum = 0;
        this.chapterTitle = "";
        this.href = "";
        this.content = keyword;
    }

    @Override
    public int compareTo(SearchResult other) {
        // Two hits in the same chapter compare equal, so a stable sort such as Collections.sort
        // keeps them in the order they were found.
        return Integer.compare(chapterNum, other.chapterNum);
    }
}
