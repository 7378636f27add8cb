/*
 * Carries whether loading a group detail page worked, the group that was read and the page number,
 * all set by the one constructor.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.MicroBook;

/**
 * Result of loading one page of a micro library group's detail.
 */
public class GroupDetailDataEvent {
    public boolean success;
    public MicroBook group;
    public int page;

    public GroupDetailDataEvent(boolean success, MicroBook group, int page) {
        this.success = success;
        this.group = group;
        this.page = page;
    }
}
