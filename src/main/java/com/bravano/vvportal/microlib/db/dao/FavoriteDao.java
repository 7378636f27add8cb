/*
 * Adds and removes a user's favorite items in one library's database, each call in its own
 * MicroLibSession that opens and closes the database. Adding also stores the item itself through
 * MicroLibItems before it writes the favorite row.
 */
package com.bravano.vvportal.microlib.db.dao;

import android.content.ContentValues;

import com.bravano.vvportal.microlib.database.MicroLibItems;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

/**
 * Singleton DAO of the items a user marked as favorite in a micro library (table
 * micro_lib_favorite of the library's database).
 */
public class FavoriteDao {

    private static volatile FavoriteDao instance;

    private FavoriteDao() {
    }

    public static FavoriteDao getInstance() {
        if (instance == null) {
            synchronized (FavoriteDao.class) {
                if (instance == null) {
                    instance = new FavoriteDao();
                }
            }
        }
        return instance;
    }

    public void saveFavorite(MicroLibCategory item, int libId, String identifier, int userId) {
        MicroLibSession.run(libId, identifier, db -> {
            MicroLibItems.save(db, item);
            // Deleting before inserting keeps one row per user and item, so favoriting an item
            // again only moves it to the current time.
            db.delete("micro_lib_favorite", "user_id =? AND item_id =?",
                    new String[]{String.valueOf(userId), String.valueOf(item.categoryId)});
            ContentValues cv = new ContentValues();
            cv.put("user_id", userId);
            cv.put("item_id", item.categoryId);
            // Seconds since the epoch.
            cv.put("time", System.currentTimeMillis() / 1000);
            return db.insert("micro_lib_favorite", null, cv);
        });
    }

    public void removeFavorite(MicroLibCategory item, int libId, String identifier, int userId) {
        // Removing an item that is not a favorite deletes nothing and raises no error.
        MicroLibSession.run(libId, identifier, db -> db.delete("micro_lib_favorite", "user_id =? AND item_id =?",
                new String[]{String.valueOf(userId), String.valueOf(item.categoryId)}));
    }
}
