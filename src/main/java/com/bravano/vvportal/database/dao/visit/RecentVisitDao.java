/*
 * Keeps a log of visits in table recent_visit. insert adds one row per visit and stamps it with
 * the current time. queryAll reads every row back in time order, and deleteAll empties the table.
 * The caller supplies the open connection for each call, and the singleton itself holds no state.
 */
package com.bravano.vvportal.database.dao.visit;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.record.RecentVisit;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO of the services a user visited recently (table recent_visit of the main
 * database), kept until they are reported.
 */
public class RecentVisitDao {

    private static volatile RecentVisitDao instance;

    private RecentVisitDao() {
    }

    public static RecentVisitDao getInstance() {
        if (instance == null) {
            synchronized (RecentVisitDao.class) {
                if (instance == null) {
                    instance = new RecentVisitDao();
                }
            }
        }
        return instance;
    }

    public void insert(DatabaseConnection connection, RecentVisit visit) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", visit.userId);
        cv.put("item_id", visit.itemId);
        cv.put("item_type", visit.itemType);
        // Milliseconds here, unlike the seconds of the member login time; the value serves only as
        // the sort key of queryAll.
        cv.put("visit_time", System.currentTimeMillis());
        connection.insert("recent_visit", null, cv);
    }

    /** Every stored visit, oldest first. */
    public List<RecentVisit> queryAll(DatabaseConnection connection) {
        List<RecentVisit> list = new ArrayList<>();
        Cursor c = connection.query("recent_visit", new String[]{"user_id", "item_id", "item_type"},
                null, null, null, null, "visit_time");
        try {
            while (c.moveToNext()) {
                // The column indexes 0, 1 and 2 follow the projection order user_id, item_id,
                // item_type; an empty table yields an empty list, never null.
                list.add(new RecentVisit(c.getInt(0), c.getInt(1), c.getInt(2)));
            }
        } finally {
            connection.closeCursor(c);
        }
        return list;
    }

    /** Drops every stored visit (once the server has them). */
    public void deleteAll(DatabaseConnection connection) {
        // Removes every row present when it runs, not only the rows an earlier queryAll returned.
        connection.delete("recent_visit", null, null);
    }
}
