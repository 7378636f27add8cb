/*
 * Reads and rewrites the three-level category tree that a library keeps in micro_lib_cate of the
 * main database. Rows of every level share that table and are linked by parent_id, where 0 marks a
 * top category. queryCategories reads the top level and then calls readSubs once per node for two
 * more levels, all on one connection that it opens and closes through DatabaseManager.
 * saveCategories writes the server's flat list back, so the tree read later follows the parent ids
 * the server sent.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.microlib.model.MicroLibSubCate;
import com.bravano.vvportal.microlib.model.MicroLibTopCate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO of the category tree of each micro library (table micro_lib_cate of the main
 * database): top categories, their sub-categories and those sub-categories' children.
 */
public class MicroLibDao {

    /**
     * Set once by getInstance; volatile so that another thread never sees the reference before the
     * object is fully built.
     */
    private static volatile MicroLibDao instance;

    private MicroLibDao() {
    }

    /**
     * Double-checked: the lock is taken only while no instance exists yet, and the second test
     * stops two threads that both saw null from each building one.
     */
    public static MicroLibDao getInstance() {
        if (instance == null) {
            synchronized (MicroLibDao.class) {
                if (instance == null) {
                    instance = new MicroLibDao();
                }
            }
        }
        return instance;
    }

    /** The categories a member may see (those for every member and those for this one). */
    public ArrayList<MicroLibTopCate> queryCategories(int libId, String memberId) {
        ArrayList<MicroLibTopCate> tops = new ArrayList<>();
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            // member_id 0 marks a row for every member. For memberId "7" the query matches rows
            // with member_id 0 or 7, and parent_id 0 limits it to the top level.
            String where = "lib_id =? AND parent_id =? AND member_id IN (0, ?)";
            Cursor c = connection.query("micro_lib_cate", new String[]{"cate_id", "name"}, where,
                    new String[]{String.valueOf(libId), "0", String.valueOf(memberId)}, null, null, "item_order");
            try {
                while (c.moveToNext()) {
                    MicroLibTopCate top = new MicroLibTopCate();
                    top.id = c.getInt(0);
                    top.name = c.getString(1);
                    tops.add(top);
                }
            } finally {
                // The top-level cursor is closed before readSubs runs its own queries on the same
                // connection.
                connection.closeCursor(c);
            }
            for (MicroLibTopCate top : tops) {
                top.children.addAll(readSubs(connection, libId, memberId, top.id, true));
            }
        } finally {
            // The connection is closed through the manager that opened it, even when a query
            // throws.
            DatabaseManager.getInstance().closeDatabase();
        }
        return tops;
    }

    /**
     * Returns the categories under parentId in item_order. With withChildren set, each of them
     * gets its children through a call with withChildren false, so the recursion stops at the
     * third level and third-level nodes always keep empty children lists.
     */
    private List<MicroLibSubCate> readSubs(DatabaseConnection connection, int libId, String memberId, int parentId,
                                           boolean withChildren) {
        List<MicroLibSubCate> subs = new ArrayList<>();
        Cursor c = connection.query("micro_lib_cate", new String[]{"cate_id", "name", "link_id", "default_flag"},
                "lib_id =? AND parent_id =? AND member_id IN (0, ?)",
                new String[]{String.valueOf(libId), String.valueOf(parentId), String.valueOf(memberId)},
                null, null, "item_order");
        try {
            while (c.moveToNext()) {
                MicroLibSubCate sub = new MicroLibSubCate();
                sub.id = c.getInt(0);
                sub.name = c.getString(1);
                sub.linkId = c.getInt(2);
                sub.defaultFlag = c.getInt(3);
                subs.add(sub);
            }
        } finally {
            connection.closeCursor(c);
        }
        // Children are read only after the cursor above is closed, so no two cursors of this
        // method are open at the same time.
        if (withChildren) {
            for (MicroLibSubCate sub : subs) {
                sub.children.addAll(readSubs(connection, libId, memberId, sub.id, false));
            }
        }
        return subs;
    }

    /**
     * Replaces a library's stored categories with the server's records (id, parentId, name,
     * linkId, defaultFlag), kept in the order the server lists them, for every member.
     */
    public void saveCategories(int libId, JSONArray records) {
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            connection.beginTransaction();
            try {
                // Deleting and inserting happen inside one transaction, so a failing insert rolls
                // back to the old categories and does not leave the library half-written.
                connection.delete("micro_lib_cate", "lib_id =?", new String[]{String.valueOf(libId)});
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.optJSONObject(i);
                    // An entry that is not an object is skipped, but its index is still used up,
                    // so item_order may have gaps; sorting by item_order is not affected by them.
                    if (record == null) continue;
                    ContentValues cv = new ContentValues();
                    cv.put("lib_id", libId);
                    cv.put("cate_id", record.optInt("id"));
                    // optInt gives 0 for a missing parentId, so such a record is read back as a
                    // top category.
                    cv.put("parent_id", record.optInt("parentId"));
                    cv.put("name", record.optString("name"));
                    cv.put("link_id", record.optInt("linkId"));
                    cv.put("default_flag", record.optInt("defaultFlag"));
                    // 0 makes the row visible to every member through the IN (0, ?) filter of the
                    // queries.
                    cv.put("member_id", 0);
                    // The record's position becomes item_order, the column both queries sort by,
                    // so reads come back in the server's order.
                    cv.put("item_order", i);
                    connection.insert("micro_lib_cate", null, cv);
                }
                connection.setTransactionSuccessful();
            } finally {
                connection.endTransaction();
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
