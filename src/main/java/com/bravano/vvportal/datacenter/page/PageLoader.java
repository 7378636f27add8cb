/*
 * Gives one shared instance whose loadPage ignores its connection, page id and user id and always
 * returns null, so every caller falls back to the 0 x 0 size.
 */
package com.bravano.vvportal.datacenter.page;

import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.reader.data.page.entity.LoadResult;

/**
 * Stored sizes of book pages. The course database keeps no page sizes (its page tables hold
 * state, bookmarks, highlights and media only), so no size is known ahead of decoding and the
 * viewer measures each page from its image; callers get null and use a 0 x 0 size.
 */
public class PageLoader {

    /**
     * Built when the class loads, so getInstance needs no lock and always returns the same object.
     */
    private static final PageLoader INSTANCE = new PageLoader();

    public static PageLoader getInstance() {
        return INSTANCE;
    }

    public LoadResult loadPage(DbConnection connection, int pageId, int userId) {
        return null;
    }
}
