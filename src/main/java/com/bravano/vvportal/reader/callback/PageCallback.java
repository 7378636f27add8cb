/*
 * Only declares methods and holds no state or code, so the viewer that implements it does all the
 * work. Link media arrive as a LinkInfo, and a LinkItemView names the view to play in. Pages
 * carrying media come as page numbers in a HashSet, and setMediaPagesAndList adds an ordered list
 * of pages.
 */
package com.bravano.vvportal.reader.callback;

import com.bravano.vvportal.reader.page.link.view.LinkItemView;
import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * What the page-turning views of a page book ask of their viewer: the media of the links on the
 * pages (prepare, switch, play, pause, resume) and the pages that carry media.
 */
public interface PageCallback {
    void addMediaListener(PageItem pageItem);

    void prepareMedia(LinkInfo linkInfo);

    void switchMedia(LinkInfo linkInfo);

    void prepareLink(LinkInfo linkInfo);

    LinkInfo getCurrentMediaState();

    void playMediaItem(LinkItemView target, LinkInfo linkInfo);

    void setMediaPages(HashSet<Integer> videoPages);

    void setMediaPagesAndList(HashSet<Integer> highlightPages, ArrayList<Integer> pages);

    void showAudioProgress();

    void pauseAudio();

    void resumeMedia();
}
