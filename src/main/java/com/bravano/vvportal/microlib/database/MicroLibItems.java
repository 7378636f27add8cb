/*
 * Maps a MicroLibCategory to one micro_lib_item row and back, using the same column names both
 * ways. save writes one row per item id, and readFor joins a per-user table to the items and
 * rebuilds each joined row. Both take an already opened database and leave its open count alone.
 */
package com.bravano.vvportal.microlib.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.microlib.model.MicroLibCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the items of a micro library (table micro_lib_item), which the favorite,
 * history and list tables point at.
 */
public final class MicroLibItems {

    private MicroLibItems() {
    }

    /** Stores the item, replacing what was stored for the same id. */
    public static void save(MicroLibDatabase db, MicroLibCategory item) {
        ContentValues cv = new ContentValues();
        // categoryId is the row key, so it decides which stored row save replaces.
        cv.put("item_id", item.categoryId);
        cv.put("conf", item.conf);
        cv.put("type", item.type);
        cv.put("name", item.name);
        // The item's description is stored as introduction; read passes it back as the fifth
        // constructor argument.
        cv.put("introduction", item.description);
        cv.put("page_count", item.pageCount);
        cv.put("record_count", item.recordCount);
        cv.put("img_width", item.imgWidth);
        cv.put("img_height", item.imgHeight);
        cv.put("min_rank_a", item.minRankA);
        cv.put("min_rank_b", item.minRankB);
        cv.put("rank_amending", item.rankAmending);
        cv.put("free_end_index", item.freeEndIndex);
        cv.put("status", item.status);
        cv.put("origin_end_index", item.originEndIndex);
        cv.put("story_view_mode", item.storyViewMode);
        cv.put("cover_url", item.coverUrl);
        cv.put("category_code", item.categoryCode);
        cv.put("group_id", item.groupId);
        // Delete then insert replaces by id: with id 5 stored, saving id 5 again leaves one row.
        // The two run as separate statements, so a caller needing both or neither wraps save in a
        // transaction.
        db.delete("micro_lib_item", "item_id =?", new String[]{String.valueOf(item.categoryId)});
        db.insert("micro_lib_item", null, cv);
    }

    /**
     * The items a user's rows of a table (micro_lib_favorite, micro_lib_history)
     * point at, in the given order of that table.
     */
    public static List<MicroLibCategory> readFor(MicroLibDatabase db, String table, int userId, String orderBy) {
        List<MicroLibCategory> items = new ArrayList<>();
        // The table must have user_id and item_id columns, and orderBy is a raw ORDER BY clause
        // that may use the alias t, as in "t.time DESC". Only the user id is bound. The inner join
        // drops user rows whose item was never saved.
        net.sqlcipher.Cursor c = db.rawQuery("SELECT i.* FROM " + table + " t JOIN micro_lib_item i ON i.item_id = t.item_id"
                + " WHERE t.user_id =? ORDER BY " + orderBy, new String[]{String.valueOf(userId)});
        try {
            while (c.moveToNext()) {
                items.add(read(c));
            }
        } finally {
            // Closes the cursor even when reading a row throws.
            db.closeCursor(c);
        }
        return items;
    }

    /**
     * Reads by column name, so the column order of i.* does not matter; a missing column throws
     * IllegalArgumentException.
     */
    private static MicroLibCategory read(Cursor c) {
        // min_rank_a and min_rank_b are read as long and the other numbers as int; the seventeenth
        // argument is always null, since no column feeds it.
        MicroLibCategory item = new MicroLibCategory(c.getInt(c.getColumnIndexOrThrow("item_id")),
                c.getString(c.getColumnIndexOrThrow("conf")),
                c.getInt(c.getColumnIndexOrThrow("type")),
                c.getString(c.getColumnIndexOrThrow("name")),
                c.getString(c.getColumnIndexOrThrow("introduction")),
                c.getInt(c.getColumnIndexOrThrow("page_count")),
                c.getInt(c.getColumnIndexOrThrow("record_count")),
                c.getInt(c.getColumnIndexOrThrow("img_width")),
                c.getInt(c.getColumnIndexOrThrow("img_height")),
                c.getLong(c.getColumnIndexOrThrow("min_rank_a")),
                c.getLong(c.getColumnIndexOrThrow("min_rank_b")),
                c.getInt(c.getColumnIndexOrThrow("rank_amending")),
                c.getInt(c.getColumnIndexOrThrow("free_end_index")),
                c.getInt(c.getColumnIndexOrThrow("status")),
                c.getInt(c.getColumnIndexOrThrow("origin_end_index")),
                c.getInt(c.getColumnIndexOrThrow("story_view_mode")),
                null,
                c.getString(c.getColumnIndexOrThrow("cover_url")));
        // Set after construction because the constructor takes no argument for them.
        item.categoryCode = c.getString(c.getColumnIndexOrThrow("category_code"));
        item.groupId = c.getInt(c.getColumnIndexOrThrow("group_id"));
        return item;
    }
}
