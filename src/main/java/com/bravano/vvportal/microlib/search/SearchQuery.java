package com.bravano.vvportal.microlib.search;

import java.io.Serializable;

/**
 * Serializable so it can be passed in a Bundle or Intent.
 */
public class SearchQuery implements Serializable {

    public final String keyword;

    public final String name;

    /** The search component of the scope as JSON, for the search log; null while none was given. */
    public String componentJson;

    public SearchQuery(String keyword, String filter) {
        this.keyword = keyword;
        this.name = filter;
    }
}
