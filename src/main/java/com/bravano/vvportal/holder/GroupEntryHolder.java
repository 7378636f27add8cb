package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.ItemGroup;

/**
 * Pairs a group with one entry; both fields are mutable.
 */
public class GroupEntryHolder {
    public ItemGroup group;
    public ClassroomInfo entry;

    public GroupEntryHolder(ItemGroup group, ClassroomInfo entry) {
        this.group = group;
        this.entry = entry;
    }
}
