/*
 * Event payload carrying either a hot word or a search result; each constructor sets one and
 * leaves the other null, and DictActivity tests the search result to pick the source.
 */
package com.bravano.vvportal.dict.event;

import com.bravano.vvportal.dict.main.data.entry.HotWord;
import com.bravano.vvportal.dict.search.result.SearchResult;

public class DictResultHolder {
    private HotWord mainItem;
    private SearchResult searchItem;

    public DictResultHolder(HotWord mainItem) {
        this.mainItem = mainItem;
    }

    public DictResultHolder(SearchResult searchItem) {
        this.searchItem = searchItem;
    }

    public HotWord getMainItem() {
        return mainItem;
    }

    public SearchResult getSearchItem() {
        return searchItem;
    }
}
