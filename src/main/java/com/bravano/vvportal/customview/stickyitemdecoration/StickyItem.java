/*
 * Immutable pair of a row's payload and its view type, for adapters that tell header rows from
 * item rows by that type.
 */
package com.bravano.vvportal.customview.stickyitemdecoration;

/**
 * One row of a list with sticky group headers: its data and its view type (the header type or an item type).
 */
public class StickyItem<T> {
    private final T data;
    private final int type;

    public StickyItem(T data, int type) {
        this.data = data;
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
