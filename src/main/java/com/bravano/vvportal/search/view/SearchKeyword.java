/*
 * Immutable wrapper that carries one search keyword string in a public final field.
 */
package com.bravano.vvportal.search.view;

public class SearchKeyword {

    public final String keyword;

    public SearchKeyword(String keyword) {
        this.keyword = keyword;
    }
}
