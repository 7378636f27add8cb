/*
 * Stores and reloads a user's checkout records in rebate_data_checkout, keeping only each record's
 * buy time and price. saveCheckouts replaces the user's whole set by deleting every row for that
 * user and inserting one row per item, so saving an empty list just clears them. loadCheckouts
 * reads the rows back newest first as checkout PromoItems and fills their display strings with the
 * formatters the caller passes. The instance is a lazily created singleton, and the caller
 * supplies and manages the connection.
 */
package com.bravano.vvportal.promo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.promo.model.PromoItem;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RebateCheckoutDao {
    private static volatile RebateCheckoutDao instance;

    private RebateCheckoutDao() {
    }

    public static RebateCheckoutDao getInstance() {
        if (instance == null) {
            synchronized (RebateCheckoutDao.class) {
                if (instance == null) {
                    instance = new RebateCheckoutDao();
                }
            }
        }
        return instance;
    }

    private void fillValues(ContentValues cv, PromoItem item, int userId) {
        // One ContentValues is reused for every row, so it is cleared first to drop the previous
        // item's values.
        cv.clear();
        cv.put("user_id", userId);
        cv.put("item_buy_time", item.buyTime);
        cv.put("price", item.price);
    }

    public List<PromoItem> loadCheckouts(DatabaseConnection connection, int userId, SimpleDateFormat sdfCheckoutDate, SimpleDateFormat sdfCheckoutTime, DecimalFormat df) {

        List<PromoItem> list = new ArrayList<>();

        Cursor cursor = connection.query("rebate_data_checkout",
                null,
                "user_id =?",
                new String[]{String.valueOf(userId)},
                null,
                null,
                "item_buy_time DESC ");

        if (cursor != null) {

            while (cursor.moveToNext()) {

                PromoItem item = new PromoItem(
                        cursor.getLong(cursor.getColumnIndex("item_buy_time")),
                        cursor.getDouble(cursor.getColumnIndex("price")));

                // Fills dateString, timeString and priceString, which stay null on a freshly built
                // item until this runs.
                item.formatFields(sdfCheckoutDate, sdfCheckoutTime, df);

                list.add(item);
            }

        }
        connection.closeCursor(cursor);

        return list;
    }

    public void saveCheckouts(DatabaseConnection connection, List<PromoItem> list, int userId) {
        connection.delete("rebate_data_checkout",
                "user_id =?",
                new String[]{String.valueOf(userId)});

        ContentValues cv = new ContentValues();

        for (PromoItem item : list) {
            fillValues(cv, item, userId);
            connection.insert("rebate_data_checkout", "user_id", cv);
        }
    }
}
