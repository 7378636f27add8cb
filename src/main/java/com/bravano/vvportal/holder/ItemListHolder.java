/*
 * Holds a list of ListEntry items by reference in a mutable field, without copying it.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.classroom.ListEntry;

import java.util.List;

public class ItemListHolder {
    public List<ListEntry> items;

    public ItemListHolder(List<ListEntry> items) {
        this.items = items;
    }
}
