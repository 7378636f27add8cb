/*
 * Carries one page of search results and the total number of pages, together with the tag and
 * scope name that the constructor receives.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroLibCategory;
import java.util.List;

/**
 * Result of one page of a micro library search: tag names the search, scopeName the scope searched.
 */
public class ResultReadyEvent {
    public String tag;
    public String scopeName;
    public List<MicroLibCategory> results;
    public int totalPages;

    public ResultReadyEvent(String tag, String scopeName, List<MicroLibCategory> results, int totalPages) {
        this.tag = tag;
        this.scopeName = scopeName;
        this.results = results;
        this.totalPages = totalPages;
    }
}
