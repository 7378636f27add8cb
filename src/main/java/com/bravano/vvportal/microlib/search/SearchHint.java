/*
 * Holds a title and a url as two final strings, set once.
 */
package com.bravano.vvportal.microlib.search;

public class SearchHint {

    public final String title;
    public final String url;

    public SearchHint(String title, String url) {
        this.title = title;
        this.url = url;
    }

}
