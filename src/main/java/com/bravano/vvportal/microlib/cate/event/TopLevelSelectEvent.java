/*
 * Pairs the tapped top category with its index, so a receiver can mark the selection without
 * searching its list.
 */
package com.bravano.vvportal.microlib.cate.event;

import com.bravano.vvportal.microlib.model.MicroLibTopCate;

/**
 * Posted by the top-level category picker when a category was tapped; index is its position.
 */
public class TopLevelSelectEvent {
    public MicroLibTopCate item;
    public int index;

    public TopLevelSelectEvent(MicroLibTopCate item, int index) {
        this.item = item;
        this.index = index;
    }
}
