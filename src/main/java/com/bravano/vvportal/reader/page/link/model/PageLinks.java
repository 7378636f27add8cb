/*
 * Reads a book's links file once into a map from page id to that page's links; the viewer state
 * keeps the map as pageLinks, and MediaDataStore groups it into media. Each array entry becomes a
 * LinkInfo through JsonModels. Its media array is then copied by hand into string maps, and the
 * link is appended to the PageLinks of its page, which is created on first use.
 */
package com.bravano.vvportal.reader.page.link.model;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.network.JsonModels;
import com.bravano.vvportal.util.BitmapLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The links of one book page.
 */
public class PageLinks implements Serializable {
    /** The file among a page book's files that lists its links. */
    public static final String FILE_NAME = "links.json";

    public int pageId;
    public List<LinkInfo> links;

    public PageLinks() {
        // Starts empty so read can append without a null check.
        links = new ArrayList<>();
    }

    /**
     * The links of a page book's pages, by page id, as the book's links file lists them: an array
     * of links named as LinkInfo's fields, each with its media files ("media", each file's
     * attributes by their KEY_ names). Empty when the book has no links file.
     */
    public static HashMap<Integer, PageLinks> read(File bookDir) {
        HashMap<Integer, PageLinks> pages = new HashMap<>();
        File file = new File(bookDir, FILE_NAME);
        // A missing file is not an error; the book simply has no links.
        if (!file.exists()) {
            return pages;
        }
        try {
            JSONArray array = new JSONArray(BitmapLoader.readFileToString(file));
            for (int i = 0; i < array.length(); i++) {
                LinkInfo link = JsonModels.read(LinkInfo.class, array.getJSONObject(i));
                // Replaced by a new list, so a link without a media array still has a non-null,
                // empty list.
                link.mediaList = new ArrayList<>();
                JSONArray media = array.getJSONObject(i).optJSONArray("media");
                // The null check in the loop condition skips links that have no media array.
                for (int j = 0; media != null && j < media.length(); j++) {
                    HashMap<String, String> attributes = new HashMap<>();
                    JSONObject json = media.getJSONObject(j);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Every value is stored as a string, so numbers such as KEY_X are parsed
                        // later by the views.
                        attributes.put(key, json.getString(key));
                    }
                    link.mediaList.add(attributes);
                }
                // Links of one page may be spread through the array; they are gathered per page in
                // file order.
                PageLinks page = pages.get(link.pageId);
                if (page == null) {
                    page = new PageLinks();
                    page.pageId = link.pageId;
                    pages.put(link.pageId, page);
                }
                page.links.add(link);
            }
        } catch (IOException | JSONException e) {
            LogFiles.logError(e);
        }
        return pages;
    }
}
