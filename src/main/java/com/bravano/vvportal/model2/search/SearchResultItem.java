/*
 * A plain mutable holder with public fields and no behaviour; callers fill text and pageNo
 * directly.
 */
package com.bravano.vvportal.model2.search;

/**
 * One hit of a search inside a book: the text around the hit and the page it is on.
 */
public class SearchResultItem {

    public String text;
    public int pageNo;
}
