/*
 * Writes bookshelf items into shelf_item in one batch and removes them by item id, through one
 * shared, lazily created instance.
 */
package com.bravano.vvportal.database.dao.record;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.model.ItemRecord;

import java.util.List;

/**
 * Singleton DAO of the items kept on the bookshelf (table shelf_item of the main database).
 */
public class BookDao2 {

    private static volatile BookDao2 instance;

    private BookDao2() {
    }

    public static BookDao2 getInstance() {
        if (instance == null) {
            synchronized (BookDao2.class) {
                if (instance == null) {
                    instance = new BookDao2();
                }
            }
        }
        return instance;
    }

    public void saveAll(DatabaseConnection connection, List<ItemRecord> records) {
        // One transaction covers the whole list and is marked successful only after every replace
        // returns.
        connection.beginTransaction();
        try {
            for (ItemRecord record : records) {
                ContentValues cv = new ContentValues();
                // A shelf record's id is its kind (item type); the item is its owner.
                cv.put("item_id", record.owner != null ? record.owner.id : 0);
                cv.put("time", record.timestamp);
                // Both item_id and owner_id take the owner's id, and a record without an owner is
                // stored with 0 in both.
                cv.put("owner_id", record.owner != null ? record.owner.id : 0);
                cv.put("enabled", record.enabled ? 1 : 0);
                // replace removes any row that clashes on a unique key before inserting, so such a
                // row is overwritten rather than duplicated.
                connection.replace("shelf_item", null, cv);
            }
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }
    }

    public void remove(DatabaseConnection connection, int itemId) {
        // This removes every shelf row with that item id.
        connection.delete("shelf_item", "item_id =?", new String[]{String.valueOf(itemId)});
    }
}
