/*
 * Carries the keyword that was tapped, as the constructor received it.
 */
package com.bravano.vvportal.microlib.event;

/**
 * Posted when a saved search keyword was tapped and should be searched.
 */
public class SearchTextEvent {
    public String keyword;

    public SearchTextEvent(String keyword) {
        this.keyword = keyword;
    }
}
