/*
 * Bundles the per-page media map, the set of pages with media and the currently playing link view
 * into one event object. The constructor keeps the references as given, without copying them.
 */
package com.bravano.vvportal.reader.pdf.event;

import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.reader.pdf.media.entity.PageMediaInfo;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The media state of the pdf pages: the media of each page, the pages that have media and the
 * playing link item (its view; the link is its linkInfo).
 */
public class MediaStatusEvent {
    public final HashMap<Integer, PageMediaInfo> itemMap;
    public final HashSet<Integer> availablePages;
    public final PageItem currentPlayer;

    public MediaStatusEvent(HashMap<Integer, PageMediaInfo> itemMap,
            HashSet<Integer> availablePages, PageItem currentPlayer) {
        this.itemMap = itemMap;
        this.availablePages = availablePages;
        this.currentPlayer = currentPlayer;
    }
}
