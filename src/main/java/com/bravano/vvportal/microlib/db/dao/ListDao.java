/*
 * Reads the search-history keywords of one library into ListItem objects, newest first, inside one
 * MicroLibSession. The user id chooses the query: -1 reads every user's rows, and any other value
 * reads only that user's rows.
 */
package com.bravano.vvportal.microlib.db.dao;

import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.ListItem;

import net.sqlcipher.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO that reads the keywords searched in a micro library, latest first: a user's, or
 * every user's when the user id is -1 (table micro_lib_search_history of the library's database,
 * which {@link SearchHistoryDao} fills).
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

    public List<ListItem> queryItems(int libId, String identifier, int userId) {
        return MicroLibSession.run(libId, identifier, db -> {
            List<ListItem> items = new ArrayList<>();
            // -1 is the only value that removes the filter. userId 0, for instance, reads only
            // rows with user_id 0.
            Cursor c = userId == -1
                    ? db.rawQuery("SELECT * FROM micro_lib_search_history ORDER BY time DESC", null)
                    : db.rawQuery("SELECT * FROM micro_lib_search_history WHERE user_id =? ORDER BY time DESC",
                    new String[]{String.valueOf(userId)});
            try {
                while (c.moveToNext()) {
                    // Columns are looked up by name, so their order in the table does not matter,
                    // but a missing column makes getColumnIndexOrThrow throw.
                    items.add(new ListItem(c.getInt(c.getColumnIndexOrThrow("id")),
                            c.getString(c.getColumnIndexOrThrow("keyword")),
                            c.getInt(c.getColumnIndexOrThrow("count")),
                            c.getLong(c.getColumnIndexOrThrow("time")),
                            c.getInt(c.getColumnIndexOrThrow("lib_id")),
                            c.getInt(c.getColumnIndexOrThrow("cate_id")),
                            c.getInt(c.getColumnIndexOrThrow("user_id")),
                            c.getInt(c.getColumnIndexOrThrow("type"))));
                }
            } finally {
                // The cursor is closed through the database even when reading a row throws. An
                // empty table gives an empty list.
                db.closeCursor(c);
            }
            return items;
        });
    }
}
