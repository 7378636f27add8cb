/*
 * Pairs an ItemGroup with a ClassroomInfo in mutable fields, storing the group in bookInfo and the
 * entry in classroom.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.model.ItemGroup;

public class GroupEntryHolder {
    public ItemGroup bookInfo;
    public ClassroomInfo classroom;

    public GroupEntryHolder(ItemGroup group, ClassroomInfo entry) {
        this.bookInfo = group;
        this.classroom = entry;
    }
}
