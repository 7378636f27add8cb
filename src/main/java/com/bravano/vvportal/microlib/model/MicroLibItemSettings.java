/*
 * Holds three flags stored as ints, each with a boolean accessor.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;

/**
 * Display settings of one level of a micro library item: whether the level is enabled and whether
 * its content text is shown in lists.
 */
public class MicroLibItemSettings implements Serializable {

    /** 1 when the level is enabled. */
    public int enabled;
    /** 1 when the level's content is shown in lists. */
    public int showContent;
    /** 1 when the level's content stands on the title's line in lists. */
    public int singleLine;

    /**
     * Only exactly 1 counts as true: 0, 2 and -1 all make this accessor and the other two return
     * false.
     */
    public boolean isEnabled() {
        return enabled == 1;
    }

    public boolean isContentShown() {
        return showContent == 1;
    }

    public boolean isSingleLine() {
        return singleLine == 1;
    }
}
