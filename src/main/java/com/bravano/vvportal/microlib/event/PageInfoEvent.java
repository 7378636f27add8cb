/*
 * Carries whether the catalog load worked and the pages it found; both are passed to the
 * constructor.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.model.PageInfo;
import java.util.List;

/**
 * Result of loading the page catalog of a micro library channel.
 */
public class PageInfoEvent {
    public boolean success;
    public List<PageInfo> pageInfos;

    public PageInfoEvent(boolean success, List<PageInfo> pageInfos) {
        this.success = success;
        this.pageInfos = pageInfos;
    }
}
