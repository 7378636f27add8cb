/*
 * Carries the tapped channel's search component and, when a keyword is given, that keyword.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroLibComponent;

/**
 * Posted when a channel search bar was tapped; component is the channel's search component.
 */
public class SearchFilterEvent {
    public MicroLibComponent component;
    public String keyword;

    /**
     * keyword stays null with this constructor; the two-argument constructor also fills it.
     */
    public SearchFilterEvent(MicroLibComponent component) {
        this.component = component;
    }

    public SearchFilterEvent(MicroLibComponent component, String keyword) {
        this.component = component;
        this.keyword = keyword;
    }
}
