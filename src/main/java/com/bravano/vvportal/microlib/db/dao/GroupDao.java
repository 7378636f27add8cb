/*
 * Reads the items a user viewed in one library, as HistoryDao records them in micro_lib_history,
 * newest first.
 */
package com.bravano.vvportal.microlib.db.dao;

import com.bravano.vvportal.microlib.database.MicroLibItems;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.MicroLibCategory;

import java.util.List;

/**
 * Singleton DAO that reads the items a user viewed in a micro library, latest first (table
 * micro_lib_history of the library's database).
 */
public class GroupDao {

    private static volatile GroupDao instance;

    private GroupDao() {
    }

    public static GroupDao getInstance() {
        if (instance == null) {
            synchronized (GroupDao.class) {
                if (instance == null) {
                    instance = new GroupDao();
                }
            }
        }
        return instance;
    }

    public List<MicroLibCategory> queryGroups(int libId, String identifier, int userId) {
        // MicroLibItems.readFor does the reading. "t.time DESC" is passed as its ordering, so the
        // item saved most recently comes first, and the list is returned as readFor builds it.
        return MicroLibSession.run(libId, identifier,
                db -> MicroLibItems.readFor(db, "micro_lib_history", userId, "t.time DESC"));
    }
}
