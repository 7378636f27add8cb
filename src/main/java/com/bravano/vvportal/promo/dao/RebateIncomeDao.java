/*
 * Stores and reloads a user's income records in rebate_data_income with full item details: ids,
 * identifiers, company, name, cover, types, buy time, buyer and price. saveIncomes swaps in a new
 * set for the user by deleting all of that user's rows and inserting one row per item. loadIncomes
 * returns the rows newest first as income PromoItems whose date, time and price strings are
 * already formatted. Like the other rebate DAOs, it is a lazily created singleton that works on a
 * connection the caller opens and closes.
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

public class RebateIncomeDao {

    private static volatile RebateIncomeDao instance;

    private RebateIncomeDao() {
    }

    public static RebateIncomeDao getInstance() {
        if (instance == null) {
            synchronized (RebateIncomeDao.class) {
                if (instance == null) {
                    instance = new RebateIncomeDao();
                }
            }
        }
        return instance;
    }

    /**
     * Writes the same twelve columns the loader reads back, with user_id taken from the argument
     * rather than from the item.
     */
    private void fillValues(ContentValues cv, PromoItem item, int userId) {
        cv.clear();
        cv.put("user_id", userId);
        cv.put("item_id", item.itemId);
        cv.put("item_identify", item.itemIdentify);
        cv.put("item_company_id", item.companyId);
        cv.put("item_company_identify", item.companyIdentify);
        cv.put("item_name", item.itemName);
        cv.put("item_cover", item.itemCover);
        cv.put("item_type", item.itemType);
        cv.put("item_book_type", item.itemBookType);
        cv.put("item_buy_time", item.buyTime);
        cv.put("buyer_name", item.buyerName);
        cv.put("price", item.price);
    }

    public List<PromoItem> loadIncomes(DatabaseConnection connection, int userId, SimpleDateFormat sdfIncomeDate, SimpleDateFormat sdfIncomeTime, DecimalFormat df) {

        List<PromoItem> list = new ArrayList<>();

        Cursor cursor = connection.query("rebate_data_income",
                null,
                "user_id =?",
                new String[]{String.valueOf(userId)},
                null,
                null,
                "item_buy_time DESC ");

        if (cursor != null) {

            while (cursor.moveToNext()) {
                // Columns are passed in the order of the eleven-argument PromoItem constructor.
                // Swapping two arguments of the same type, such as item_id and item_company_id,
                // would still compile but would load the wrong values without any error.
                PromoItem item = new PromoItem(
                        cursor.getInt(cursor.getColumnIndex("item_id")),
                        cursor.getString(cursor.getColumnIndex("item_identify")),
                        cursor.getInt(cursor.getColumnIndex("item_company_id")),
                        cursor.getString(cursor.getColumnIndex("item_company_identify")),
                        cursor.getString(cursor.getColumnIndex("item_name")),
                        cursor.getString(cursor.getColumnIndex("item_cover")),
                        cursor.getInt(cursor.getColumnIndex("item_type")),
                        cursor.getInt(cursor.getColumnIndex("item_book_type")),
                        cursor.getLong(cursor.getColumnIndex("item_buy_time")),
                        cursor.getString(cursor.getColumnIndex("buyer_name")),
                        cursor.getDouble(cursor.getColumnIndex("price")));

                item.formatFields(sdfIncomeDate, sdfIncomeTime, df);

                list.add(item);
            }

        }
        connection.closeCursor(cursor);

        return list;
    }

    public void saveIncomes(DatabaseConnection connection, List<PromoItem> list, int userId) {
        // Runs on every save, so the table holds only the last list saved for this user; saving an
        // empty list leaves none.
        connection.delete("rebate_data_income",
                "user_id =?",
                new String[]{String.valueOf(userId)});

        ContentValues cv = new ContentValues();

        for (PromoItem item : list) {
            fillValues(cv, item, userId);
            connection.insert("rebate_data_income", "user_id", cv);
        }
    }
}
