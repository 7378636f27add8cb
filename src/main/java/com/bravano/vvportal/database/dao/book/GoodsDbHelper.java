/*
 * Keeps one row per goods id in period_goods, with its active flag and the time it was last saved.
 * Each save deletes and then inserts, so repeated saves of the same goods never pile up rows. The
 * singleton holds no state.
 */
package com.bravano.vvportal.database.dao.book;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.model.Goods;

/**
 * Singleton DAO that keeps the goods (periods of access) of the books and courses the user
 * opened (table period_goods of the main database).
 */
public class GoodsDbHelper {

    private static volatile GoodsDbHelper instance;

    private GoodsDbHelper() {
    }

    public static GoodsDbHelper getInstance() {
        if (instance == null) {
            synchronized (GoodsDbHelper.class) {
                if (instance == null) {
                    instance = new GoodsDbHelper();
                }
            }
        }
        return instance;
    }

    /** Stores the goods, replacing the row stored for the same goods id. */
    public void saveGoods(DatabaseConnection connection, Goods goods) {
        // The delete and the insert are separate calls with no transaction around them.
        connection.delete("period_goods", "period_goods_id =?", new String[]{String.valueOf(goods.getId())});
        ContentValues cv = new ContentValues();
        cv.put("period_goods_id", goods.getId());
        // Active is the inverse of needsAuth, so goods that still need authorization are stored as
        // 0.
        cv.put("period_goods_is_active", goods.needsAuth() ? 0 : 1);
        // Stored in whole seconds since the epoch, not milliseconds.
        cv.put("period_update_time", System.currentTimeMillis() / 1000);
        connection.insert("period_goods", null, cv);
    }
}
