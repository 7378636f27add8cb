/*
 * Immutable message asking result pages to search, carrying the scope, keyword, component, a
 * load-more flag and the tag of the search screen that sent it.
 */
package com.bravano.vvportal.microlib.search;

import com.bravano.vvportal.microlib.model.MicroLibComponent;

public class SearchRequestEvent {
    public final String keyword;
    public final String scopeName;
    public final MicroLibComponent component;
    public final String tag;
    public final boolean loadMore;

    public SearchRequestEvent(String tabTag, String keyword, MicroLibComponent component, boolean loadMore,
                              String fragmentTag) {
        this.loadMore = loadMore;
        // The first constructor argument becomes scopeName, and fragmentTag becomes tag.
        this.scopeName = tabTag;
        this.keyword = keyword;
        this.component = component;
        this.tag = fragmentTag;
    }
}
