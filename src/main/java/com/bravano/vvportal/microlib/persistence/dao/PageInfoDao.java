/*
 * Lists the distinct channel locations in a micro library's database, in ascending order, as
 * PageInfo objects whose id is the location; the query runs inside MicroLibSession.run for the
 * given library.
 */
package com.bravano.vvportal.microlib.persistence.dao;

import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.PageInfo;

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO that lists the pages of a micro library: the locations its channels are shown
 * at (table channel of the library's database).
 */
public class PageInfoDao {

    private static volatile PageInfoDao instance;

    private PageInfoDao() {
    }

    public static PageInfoDao getInstance() {
        if (instance == null) {
            synchronized (PageInfoDao.class) {
                if (instance == null) {
                    instance = new PageInfoDao();
                }
            }
        }
        return instance;
    }

    public List<PageInfo> getPageInfoList(int libId, String identifier) {
        return MicroLibSession.run(libId, identifier, db -> {
            List<PageInfo> pages = new ArrayList<>();
            // DISTINCT folds channels that share a location into one page, and with no channels
            // the list is empty. Example: locations 3, 1, 3 give pages 1 and 3.
            Cursor c = db.rawQuery("SELECT DISTINCT channel_location FROM channel ORDER BY channel_location", null);
            try {
                while (c.moveToNext()) {
                    PageInfo page = new PageInfo();
                    // Column 0 is channel_location, the only column selected.
                    page.id = c.getInt(0);
                    pages.add(page);
                }
            } finally {
                db.closeCursor(c);
            }
            return pages;
        });
    }
}
