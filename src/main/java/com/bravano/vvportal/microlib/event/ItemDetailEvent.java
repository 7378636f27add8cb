/*
 * Carries the tapped item and whether the opened detail page should mark the search hit; the
 * constructor sets both fields.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroLibCategory;

/**
 * Posted when a micro library item was tapped and its detail page should open; highlight marks the search hit.
 */
public class ItemDetailEvent {
    public MicroLibCategory item;
    public boolean highlight;

    public ItemDetailEvent(MicroLibCategory item, boolean highlight) {
        this.item = item;
        this.highlight = highlight;
    }
}
