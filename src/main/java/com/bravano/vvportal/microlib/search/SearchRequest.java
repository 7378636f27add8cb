/*
 * Wraps a single SearchQuery in a final field that the constructor sets.
 */
package com.bravano.vvportal.microlib.search;

public class SearchRequest {

    public final SearchQuery query;

    public SearchRequest(SearchQuery query) {
        this.query = query;
    }
}
