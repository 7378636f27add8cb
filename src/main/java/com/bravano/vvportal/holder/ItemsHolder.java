/*
 * Holds a list of ClassroomInfo items by reference in a mutable field, without copying it.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.ClassroomInfo;

import java.util.List;

public class ItemsHolder {
    public List<ClassroomInfo> items;

    public ItemsHolder(List<ClassroomInfo> items) {
        this.items = items;
    }
}
