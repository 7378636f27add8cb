/*
 * Turns a set of requested pages into media groups for playback. Each refresh, update or filter
 * goes through rebuild. rebuild reads each page's links from the viewer state, keeps the pages
 * that have any image audio, link audio or video, records the pages that are new since the last
 * build, and joins all link audios into linkAudioList. When there are none, it adds the outside
 * url as a link of its own. Groups are addressed by index into pageIdList, and each group's list
 * is computed on demand for a play state. setViewerState must come first; without it, no page has
 * links.
 */
package com.bravano.vvportal.reader.pdf.media.data;

import android.content.Intent;

import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.page.link.model.PageLinks;
import com.bravano.vvportal.reader.pdf.media.entity.PageMediaInfo;
import com.bravano.vvportal.util.BroadcastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The media of the book pages the pdf media service plays from. It takes the links of each page
 * from the viewer state (ViewerState.pageLinks, read from the book's files) and sorts the links of
 * the pages on hand into per-page groups: audios of the page image (media type 1), link audios
 * (media type 2) and videos (media type 4). Play states map to those groups: 2 plays image audios,
 * 6 and 11 videos, and the page and link audio states (1, 3, 4, 5, 7, 8, 9, 10) link audios.
 */
public class MediaDataStore {
    /**
     * Media type codes compared with LinkInfo.mediaType; links of any other type play no part in
     * grouping.
     */
    public static final int MEDIA_IMAGE_AUDIO = 1;
    public static final int MEDIA_LINK_AUDIO = 2;
    public static final int MEDIA_VIDEO = 4;

    /** The media of each page on hand that has any. */
    public final HashMap<Integer, PageMediaInfo> pageMediaMap = new HashMap<>();
    /** The pages on hand that have media, in page order; a group index points into it. */
    public final ArrayList<Integer> pageIdList = new ArrayList<>();
    /** What link-audio playback plays in order: the link audios of the pages, or else the outside source. */
    public final ArrayList<LinkInfo> linkAudioList = new ArrayList<>();
    /** Pages that came on hand in the last refresh or update. */
    public final ArrayList<Integer> updatedPageIds = new ArrayList<>();

    /**
     * Source of pageLinks and highlight styles; null before setViewerState and after release.
     */
    private ViewerState viewerState;
    /** The pages asked for, with or without media. */
    private final LinkedHashSet<Integer> requestedPages = new LinkedHashSet<>();
    /**
     * Kept across rebuilds and used only when the pages have no link audio.
     */
    private String outsideUrl;

    public void setViewerState(ViewerState viewerState) {
        this.viewerState = viewerState;
    }

    /**
     * Takes a new set of pages (and the gallery pages shown with them). A loop refresh or a
     * mandatory one rebuilds even when the pages did not change. The default url is the outside
     * audio source played when the pages have no link audio.
     */
    public void refresh(HashSet<Integer> pageIds, ArrayList<Integer> galleryIds, String defaultUrl, boolean isLoop,
                        boolean isMandatory) {
        // Page ids come first, then gallery ids, with duplicates dropped; the LinkedHashSet keeps
        // that order for grouping.
        LinkedHashSet<Integer> pages = new LinkedHashSet<>();
        if (pageIds != null) pages.addAll(pageIds);
        if (galleryIds != null) pages.addAll(galleryIds);
        outsideUrl = defaultUrl;
        // LinkedHashSet.equals ignores order, so the same pages in a new order count as unchanged.
        // An unchanged plain refresh sends no broadcast and clears updatedPageIds, so no page is
        // reported as new.
        if (!isLoop && !isMandatory && pages.equals(requestedPages)) {
            updatedPageIds.clear();
            return;
        }
        rebuild(pages);
        // The media service takes up the media on hand now (PDFMediaService.onLoadComplete): the
        // viewer's first pages, or pages that changed.
        Intent loaded = new Intent("com.bravano.vvportal.viewer.media.data.load.complete");
        loaded.putExtra("KEY_MEDIA_FIRST_CREATE_VIEW", isMandatory);
        loaded.putExtra("KEY_MEDIA_FIRST_CHANGE", !isMandatory);
        loaded.putExtra("KEY_MEDIA_LOOP_CHANGE", isLoop);
        BroadcastHelper.sendLocalBroadcast(loaded);
    }

    /** Takes the pages now on screen, in this order. */
    public void updatePages(ArrayList<Integer> pageIds) {
        // Unlike refresh, this always rebuilds and sends no broadcast.
        rebuild(pageIds != null ? new LinkedHashSet<>(pageIds) : new LinkedHashSet<Integer>());
    }

    /** Keeps only the pages in the set; a null set keeps them all. */
    public void filterPages(HashSet<Integer> pageIds) {
        if (pageIds == null) return;
        LinkedHashSet<Integer> kept = new LinkedHashSet<>();
        // Keeps the earlier request order, not the order of the given set: requested [3, 5, 8]
        // filtered by {8, 3} gives [3, 8].
        for (Integer id : requestedPages) {
            if (pageIds.contains(id)) kept.add(id);
        }
        rebuild(kept);
    }

    public boolean hasPage(int pageId) {
        return pageMediaMap.containsKey(pageId);
    }

    /** Whether any of the pages has media. */
    public boolean hasPages(ArrayList<Integer> pageIds) {
        if (pageIds == null) return false;
        for (Integer id : pageIds) {
            if (id != null && pageMediaMap.containsKey(id)) return true;
        }
        return false;
    }

    /** All media links of a page, or null when the page has none on hand. */
    public ArrayList<LinkInfo> getPageLinks(int pageId) {
        PageMediaInfo info = pageMediaMap.get(pageId);
        if (info == null) return null;
        // The order is image audios, link audios, then videos; videos are read again from the
        // viewer state rather than kept in PageMediaInfo.
        ArrayList<LinkInfo> links = new ArrayList<>(info.imageAudios);
        links.addAll(info.linkAudios);
        links.addAll(videosOf(pageId));
        return links;
    }

    /** The links of one group (page) for a play state; empty when the group does not exist. */
    public ArrayList<LinkInfo> getGroupList(int groupIndex, int state) {
        // An out-of-range index gives an empty list instead of throwing.
        if (groupIndex < 0 || groupIndex >= pageIdList.size()) return new ArrayList<>();
        return linksFor(pageIdList.get(groupIndex), state);
    }

    /** The links of every page on hand for a play state, in page order. */
    public ArrayList<LinkInfo> getStateList(int state) {
        ArrayList<LinkInfo> all = new ArrayList<>();
        for (Integer pageId : pageIdList) {
            all.addAll(linksFor(pageId, state));
        }
        return all;
    }

    /**
     * Finds the first playable item at or after (group, item) for a play state, moving on to the
     * following groups. Gives {1, group, item} when one is found, {0, group, 0} when the groups run
     * out, and an empty array when no page is on hand.
     */
    public int[] findPosition(int group, int item, int state) {
        // Example with state 2 and groups holding 2, 0 and 3 image audios: findPosition(0, 5, 2)
        // skips group 0 (5 is not below 2) and the empty group 1, and gives {1, 2, 0}. If group 2
        // were empty too, the result would be {0, 0, 0}.
        if (pageIdList.isEmpty()) return new int[0];
        int g = Math.max(group, 0);
        int i = Math.max(item, 0);
        while (g < pageIdList.size()) {
            if (i < getGroupList(g, state).size()) {
                return new int[]{1, g, i};
            }
            g++;
            i = 0;
        }
        // The clamp keeps the group in range: group 9 with 3 pages gives {0, 2, 0}, and a negative
        // group gives 0.
        return new int[]{0, Math.min(Math.max(group, 0), pageIdList.size() - 1), 0};
    }

    /** Whether the pages on hand have link audio; otherwise link-audio playback uses the outside source. */
    public boolean isLinkAudioMode() {
        // Only real link audios count; the outside-source entry in linkAudioList is not in
        // pageMediaMap.
        for (PageMediaInfo info : pageMediaMap.values()) {
            if (!info.linkAudios.isEmpty()) return true;
        }
        return false;
    }

    /** The highlight style the viewer state gives for a kind of link, or null. */
    public HighlightStyle getHighlightStyle(int type) {
        // Null when there is no viewer state, no styles are set, or the type has no style.
        return viewerState != null && viewerState.highlightStyles != null ? viewerState.highlightStyles.get(type) : null;
    }

    /** Forgets the pages on hand, so the next refresh reads them again. */
    public void clearCache() {
        // With requestedPages empty, a refresh with the same pages no longer matches, so it
        // rebuilds.
        requestedPages.clear();
        pageMediaMap.clear();
        pageIdList.clear();
        linkAudioList.clear();
        updatedPageIds.clear();
    }

    public void release() {
        clearCache();
        // After release, linksOf returns nothing until setViewerState is called again.
        viewerState = null;
        outsideUrl = null;
    }

    private void rebuild(Collection<Integer> pages) {
        // The pages of the previous build, used to tell which pages are new.
        HashSet<Integer> before = new HashSet<>(pageIdList);
        requestedPages.clear();
        requestedPages.addAll(pages);
        pageMediaMap.clear();
        pageIdList.clear();
        updatedPageIds.clear();
        for (Integer pageId : pages) {
            // Null ids from callers are skipped.
            if (pageId == null) continue;
            PageMediaInfo info = new PageMediaInfo(pageId);
            for (LinkInfo link : linksOf(pageId)) {
                if (link.mediaType == MEDIA_IMAGE_AUDIO) info.imageAudios.add(link);
                else if (link.mediaType == MEDIA_LINK_AUDIO) info.linkAudios.add(link);
            }
            // A page with only videos still gets a group, with both audio lists empty.
            if (!info.imageAudios.isEmpty() || !info.linkAudios.isEmpty() || !videosOf(pageId).isEmpty()) {
                pageMediaMap.put(pageId, info);
                pageIdList.add(pageId);
                // Example: building [3, 5] after [5, 7] reports only 3 as updated, provided both
                // pages have media.
                if (!before.contains(pageId)) updatedPageIds.add(pageId);
            }
        }
        linkAudioList.clear();
        // Page order in pageIdList, then link order within each page, gives the play order of link
        // audio.
        for (Integer pageId : pageIdList) {
            linkAudioList.addAll(pageMediaMap.get(pageId).linkAudios);
        }
        // The outside source is added only when no page has link audio and the url is non-empty.
        if (linkAudioList.isEmpty() && outsideUrl != null && !outsideUrl.isEmpty()) {
            linkAudioList.add(outsideSource());
        }
    }

    private ArrayList<LinkInfo> linksFor(int pageId, int state) {
        PageMediaInfo info = pageMediaMap.get(pageId);
        if (info == null) return new ArrayList<>();
        // Unknown states fall through to link audios, so every state other than 2, 6 and 11 plays
        // link audio.
        switch (state) {
            case 2:
                return new ArrayList<>(info.imageAudios);
            case 6:
            case 11:
                // Videos are filtered from the viewer state on every call.
                return videosOf(pageId);
            default:
                return new ArrayList<>(info.linkAudios);
        }
    }

    private List<LinkInfo> linksOf(int pageId) {
        if (viewerState == null || viewerState.pageLinks == null) return new ArrayList<>();
        PageLinks page = viewerState.pageLinks.get(pageId);
        // Returns the viewer state's own list, not a copy; the callers here only read it.
        return page != null && page.links != null ? page.links : new ArrayList<LinkInfo>();
    }

    private ArrayList<LinkInfo> videosOf(int pageId) {
        ArrayList<LinkInfo> videos = new ArrayList<>();
        for (LinkInfo link : linksOf(pageId)) {
            if (link.mediaType == MEDIA_VIDEO) videos.add(link);
        }
        return videos;
    }

    /** The outside audio source as a link without a page, played with its url. */
    private LinkInfo outsideSource() {
        // Only the media type and a single media entry holding the url under "url" are set, the
        // key showMedia reads first.
        LinkInfo link = new LinkInfo();
        link.mediaType = MEDIA_LINK_AUDIO;
        link.mediaList = new ArrayList<>();
        HashMap<String, String> file = new HashMap<>();
        file.put("url", outsideUrl);
        link.mediaList.add(file);
        return link;
    }
}
