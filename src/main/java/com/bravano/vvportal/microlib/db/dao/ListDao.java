package com.bravano.vvportal.microlib.db.dao;

import com.bravano.vvportal.microlib.database.MicroLibItems;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

import java.util.List;

/**
 * Singleton DAO that reads the item list of a micro library for a user, or the list meant for
 * every user when the user id is -1 (table micro_lib_list of the library's database).
 */
public class ListDao {

    private static volatile ListDao instance;

    private ListDao() {
    }

    public static ListDao getInstance() {
        if (instance == null) {
            synchronized (ListDao.class) {
                if (instance == null) {
                    instance = new ListDao();
                }
            }
        }
        return instance;
    }

    public List<MicroLibCategory> queryItems(int libId, String identifier, int userId) {
        return MicroLibSession.run(libId, identifier,
                db -> MicroLibItems.readFor(db, "micro_lib_list", userId, "t.item_order"));
    }
}
