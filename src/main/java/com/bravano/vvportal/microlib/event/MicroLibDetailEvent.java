/*
 * Carries the outcome of a detail load: success tells whether it worked, and item is the item it
 * refers to.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroLibCategory;

/**
 * Result of loading the full detail of a micro library item.
 */
public class MicroLibDetailEvent {
    public boolean success;
    public MicroLibCategory item;

    public MicroLibDetailEvent(boolean success, MicroLibCategory item) {
        this.success = success;
        this.item = item;
    }
}
