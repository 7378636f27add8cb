/*
 * An immutable holder for a single URL string, set in the constructor and returned unchanged by
 * getUrl.
 */
package com.bravano.vvportal.epub.event;

/**
 * A tapped link that leaves the book (web, mail or phone); EPubXActivity opens it.
 */
public class LinkOpenEvent {
    private final String url;

    public LinkOpenEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
