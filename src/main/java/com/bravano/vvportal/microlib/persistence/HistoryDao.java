/*
 * Records and clears what a user viewed in one library, each call in its own MicroLibSession.
 */
package com.bravano.vvportal.microlib.persistence;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.database.MicroLibItems;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

/**
 * Singleton DAO of the items a user viewed in a micro library (table micro_lib_history of the
 * library's database).
 */
public class HistoryDao {

    private static volatile HistoryDao instance;

    private HistoryDao() {
    }

    public static HistoryDao getInstance() {
        if (instance == null) {
            synchronized (HistoryDao.class) {
                if (instance == null) {
                    instance = new HistoryDao();
                }
            }
        }
        return instance;
    }

    /** Records that the user viewed the item now. */
    public void saveHistory(MicroLibCategory item, int libId, String identifier, int userId) {
        MicroLibSession.run(libId, identifier, db -> {
            // The item itself is stored first through MicroLibItems, then the history row that
            // refers to it by categoryId.
            MicroLibItems.save(db, item);
            ContentValues cv = new ContentValues();
            cv.put("user_id", userId);
            cv.put("item_id", item.categoryId);
            // Seconds since the epoch, so views within the same second share a time.
            cv.put("time", System.currentTimeMillis() / 1000);
            // Removing the earlier row for the same user and item keeps one entry per item;
            // viewing it again only moves it to the new time, which GroupDao orders by.
            db.delete("micro_lib_history", "user_id =? AND item_id =?",
                    new String[]{String.valueOf(userId), String.valueOf(item.categoryId)});
            return db.insert("micro_lib_history", null, cv);
        });
    }

    /** Forgets everything the user viewed in the library. */
    public void deleteHistory(int libId, String identifier, int userId) {
        // Clears every item of this user in this library's database; other users' rows stay.
        MicroLibSession.run(libId, identifier,
                db -> db.delete("micro_lib_history", "user_id =?", new String[]{String.valueOf(userId)}));
    }
}
