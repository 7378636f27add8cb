package com.bravano.vvportal.microlib.persistence;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.db.dao.FavoriteDao;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that adds an item to, or removes it from, the favorites of the library whose
 * favorites are shown (see {@link FavoriteLoader}), on the background executor, and then tells
 * the screens with a {@link MicroLibFavEvent}. groupId and position say where the item is listed;
 * tag names the list the item belongs to.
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

    public void addFavorite(MicroLibCategory item, int groupId, String tag, int position) {
        change(item, groupId, position, true);
    }

    public void cancelFavorite(MicroLibCategory item, int groupId, String tag, int position) {
        change(item, groupId, position, false);
    }

    private void change(MicroLibCategory item, int groupId, int position, boolean favorite) {
        FavoriteLoader loader = FavoriteLoader.getInstance();
        int libId = loader.libId;
        String identifier = loader.identifier;
        int userId = loader.userId;
        BaseApplication.instance.singleExecutor.execute(() -> {
            if (favorite) {
                FavoriteDao.getInstance().saveFavorite(item, libId, identifier, userId);
            } else {
                FavoriteDao.getInstance().removeFavorite(item, libId, identifier, userId);
            }
            EventBus.getDefault().post(new MicroLibFavEvent(item.id, groupId, position, favorite));
        });
    }
}
