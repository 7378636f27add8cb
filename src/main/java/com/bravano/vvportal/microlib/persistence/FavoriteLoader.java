/*
 * Reads a user's favorites of one library through MicroLibItems within a MicroLibSession, newest
 * first. It then sets each item's sortOrder to 1, the same value FavoriteManager sends for a
 * favorite.
 */
package com.bravano.vvportal.microlib.persistence;

import com.bravano.vvportal.microlib.database.MicroLibItems;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

import java.util.List;

/**
 * Singleton that loads a user's favorite items of a micro library, latest first; each comes
 * marked as a favorite (sortOrder 1).
 */
public class FavoriteLoader {

    private static volatile FavoriteLoader instance;

    private FavoriteLoader() {
    }

    public static FavoriteLoader getInstance() {
        if (instance == null) {
            synchronized (FavoriteLoader.class) {
                if (instance == null) {
                    instance = new FavoriteLoader();
                }
            }
        }
        return instance;
    }

    public List<MicroLibCategory> getFavorites(int libId, String identifier, int userId) {
        List<MicroLibCategory> items = MicroLibSession.run(libId, identifier,
                db -> MicroLibItems.readFor(db, "micro_lib_favorite", userId, "t.time DESC"));
        // Items are marked only when a list came back; a null result is returned as null, and an
        // empty list comes back empty.
        if (items != null) {
            for (MicroLibCategory item : items) {
                item.sortOrder = 1;
            }
        }
        return items;
    }
}
