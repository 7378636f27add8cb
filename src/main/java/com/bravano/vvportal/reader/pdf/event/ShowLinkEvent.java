/*
 * Event carrying a page index, a link and a flag telling the receiver whether to turn to that
 * page; all three are fixed at construction.
 */
package com.bravano.vvportal.reader.pdf.event;

import com.bravano.vvportal.reader.page.link.model.LinkInfo;

/**
 * Asks the pdf pages to show a link of a page, turning to it if asked.
 */
public class ShowLinkEvent {
    public final int pageIndex;
    public final LinkInfo linkInfo;
    public final boolean turnPage;

    public ShowLinkEvent(int pageIndex, LinkInfo linkInfo, boolean turnPage) {
        this.pageIndex = pageIndex;
        this.linkInfo = linkInfo;
        this.turnPage = turnPage;
    }
}
