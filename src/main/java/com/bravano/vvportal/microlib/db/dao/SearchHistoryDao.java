/*
 * Writes search-history keywords into one library's database. All items of a call go in one
 * transaction inside one MicroLibSession, so either every keyword is stored or, when a write
 * throws, none is.
 */
package com.bravano.vvportal.microlib.db.dao;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.ListItem;

import java.util.List;

/**
 * Singleton DAO of the keywords searched in a micro library (table micro_lib_search_history of
 * the library's database).
 */
public class SearchHistoryDao {

    private static volatile SearchHistoryDao instance;

    private SearchHistoryDao() {
    }

    public static SearchHistoryDao getInstance() {
        if (instance == null) {
            synchronized (SearchHistoryDao.class) {
                if (instance == null) {
                    instance = new SearchHistoryDao();
                }
            }
        }
        return instance;
    }

    /** Stores the keywords; a keyword searched before is moved to the new time. */
    public void insertRecords(List<ListItem> items, int libId, String identifier) {
        MicroLibSession.run(libId, identifier, db -> {
            db.beginTransaction();
            try {
                for (ListItem item : items) {
                    // A row counts as the same search when keyword, user and category all match.
                    // It is deleted first, so the keyword appears once, with the new item's count
                    // and time. If two equal items are in one list, only the later one remains.
                    db.delete("micro_lib_search_history", "keyword =? AND user_id =? AND cate_id =?",
                            new String[]{item.keyword, String.valueOf(item.userId), String.valueOf(item.cateId)});
                    ContentValues cv = new ContentValues();
                    cv.put("keyword", item.keyword);
                    cv.put("count", item.count);
                    cv.put("time", item.time);
                    // lib_id takes the item's own value, not the libId the session was opened
                    // with.
                    cv.put("lib_id", item.libId);
                    cv.put("cate_id", item.cateId);
                    cv.put("user_id", item.userId);
                    cv.put("type", item.type);
                    db.insert("micro_lib_search_history", null, cv);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Work requires a return value; nothing is returned to the caller.
            return null;
        });
    }
}
