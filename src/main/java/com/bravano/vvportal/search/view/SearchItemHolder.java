/*
 * Immutable wrapper that carries one search result item in a public final field.
 */
package com.bravano.vvportal.search.view;

import com.bravano.vvportal.model2.search.SearchResultItem;

public class SearchItemHolder {

    public final SearchResultItem item;

    public SearchItemHolder(SearchResultItem item) {
        this.item = item;
    }
}
