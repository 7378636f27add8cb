/*
 * Carries the tapped group to whoever opens its detail page; the constructor sets it.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroBook;

/**
 * Posted when a micro library group was tapped and its detail page should open.
 */
public class GroupDetailEvent {
    public MicroBook groupItem;

    public GroupDetailEvent(MicroBook groupItem) {
        this.groupItem = groupItem;
    }
}
