/*
 * Plain data record for one link, filled field by field from the book's links file by
 * PageLinks.read. Its identity is limited to its page id and link id.
 */
package com.bravano.vvportal.reader.page.link.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A link area on a book page: which page (id and number), what it does when tapped (action type
 * and value, e.g. 2 play its media, 4 background audio), its media type and the media files it
 * plays (each a map of the file's attributes), and its kind and event type for statistics. Two
 * links are the same when they have the same page and link id, however often they are loaded.
 */
public class LinkInfo implements Serializable {
    public int linkId;
    public int pageId;
    public int pageNo;
    public int linkType;
    public int actionType;
    public String actionValue;
    public int mediaType;
    public int eventType;
    public ArrayList<HashMap<String, String>> mediaList;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LinkInfo)) return false;
        LinkInfo other = (LinkInfo) o;
        // All other fields are ignored, so a link read again from the file still matches the
        // viewer's current media in PageItem.updatePlayState.
        return linkId == other.linkId && pageId == other.pageId;
    }

    @Override
    public int hashCode() {
        // Consistent with equals because it uses only the two compared fields; for example, link 2
        // on page 10 hashes to 31 * 2 + 10 = 72.
        return 31 * linkId + pageId;
    }
}
