/*
 * An immutable batch of results from one search run. It combines the hit list with two flags that
 * tell the receiver whether to replace or extend its shown list, and at which end.
 */
package com.bravano.vvportal.epub.event;

import com.bravano.vvportal.epubx.search.model.SearchResult;
import java.util.ArrayList;

/**
 * The hits of one book search. newSearch replaces the shown list; prepend says the search ran
 * backwards, so the hits go before the shown ones.
 */
public class SearchCompleteEvent {
    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getResults.
     */
    private final ArrayList<SearchResult> results;
    private final boolean newSearch;
    private final boolean prepend;

    public SearchCompleteEvent(ArrayList<SearchResult> results, boolean newSearch, boolean prepend) {
        this.results = results;
        this.newSearch = newSearch;
        this.prepend = prepend;
    }

    public ArrayList<SearchResult> getResults() {
        return results;
    }

    public boolean isNewSearch() {
        return newSearch;
    }

    public boolean isPrepend() {
        return prepend;
    }
}
