package com.bravano.vvportal.microlib.persistence;

import com.bravano.vvportal.microlib.database.MicroLibItems;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

import java.util.List;

/**
 * Singleton that loads a user's favorite items of a micro library, latest first. It remembers the
 * library and user of the favorites shown, for {@link FavoriteManager}.
 */
public class FavoriteLoader {

    private static volatile FavoriteLoader instance;

    volatile int libId = -1;
    volatile String identifier;
    volatile int userId = -1;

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
        this.libId = libId;
        this.identifier = identifier;
        this.userId = userId;
        return MicroLibSession.run(libId, identifier,
                db -> MicroLibItems.readFor(db, "micro_lib_favorite", userId, "t.time DESC"));
    }
}
