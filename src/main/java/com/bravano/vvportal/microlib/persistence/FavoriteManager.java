/*
 * Turns an add or remove request into a FavoriteDao call on the application's singleExecutor, then
 * posts a MicroLibFavEvent on the default EventBus. Both public methods only choose the direction
 * for change. The event is posted after the database write, so a screen that reacts to it reads
 * the new state.
 */
package com.bravano.vvportal.microlib.persistence;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.db.dao.FavoriteDao;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that adds an item to, or removes it from, the user's favorites of a library (its id
 * and identifier, as the lists hand them on), on the background executor, and then tells the
 * screens with a {@link MicroLibFavEvent} that carries the item's new sortOrder (its favorite flag).
 */
public class FavoriteManager {

    private static volatile FavoriteManager instance;

    private FavoriteManager() {
    }

    public static FavoriteManager getInstance() {
        if (instance == null) {
            synchronized (FavoriteManager.class) {
                if (instance == null) {
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }

    public void addFavorite(MicroLibCategory item, int libId, String identifier, int rootId) {
        change(item, libId, identifier, true);
    }

    public void cancelFavorite(MicroLibCategory item, int libId, String identifier, int rootId) {
        change(item, libId, identifier, false);
    }

    private void change(MicroLibCategory item, int libId, String identifier, boolean favorite) {
        // The user id is read on the calling thread, so the write uses the user whose info the
        // application held when the request was made.
        int userId = BaseApplication.instance.userInfo.userId;
        BaseApplication.instance.singleExecutor.execute(() -> {
            if (favorite) {
                FavoriteDao.getInstance().saveFavorite(item, libId, identifier, userId);
            } else {
                FavoriteDao.getInstance().removeFavorite(item, libId, identifier, userId);
            }
            // Posted from the executor thread. If the DAO call throws, no event is sent.
            EventBus.getDefault().post(new MicroLibFavEvent(item.categoryId, item.groupId, favorite ? 1 : 0, favorite));
        });
    }
}
