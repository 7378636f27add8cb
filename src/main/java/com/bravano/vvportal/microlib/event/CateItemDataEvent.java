/*
 * Carries the success flag and the items of a loaded category page.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroLibCategory;
import java.util.List;

/**
 * Result of loading the items of a micro library category page; loadMore tells whether it extends the list.
 */
public class CateItemDataEvent {
    public boolean success;
    public List<MicroLibCategory> items;
    /**
     * The constructor leaves this false; a sender that extends the list sets it after
     * construction.
     */
    public boolean loadMore;

    public CateItemDataEvent(boolean success, List<MicroLibCategory> items) {
        this.success = success;
        this.items = items;
    }
}
