/*
 * Keeps one row of rebate cash totals per user in the rebate_cash table, behind a lazily created
 * singleton. A read returns a RebateCash built from that user's row, or one of all zeros when no
 * row exists, so callers never get null. A write replaces the user's row by deleting it and
 * inserting the new values. Both methods use the DatabaseConnection they are given and neither
 * opens nor closes it.
 */
package com.bravano.vvportal.promo.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.promo.model.RebateCash;

public class RebateCashDao {

    private static volatile RebateCashDao instance;

    private RebateCashDao() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one.
     */
    public static RebateCashDao getInstance() {
        if (instance == null) {
            synchronized (RebateCashDao.class) {
                if (instance == null) {
                    instance = new RebateCashDao();
                }
            }
        }
        return instance;
    }

    public RebateCash loadRebateCash(DatabaseConnection connection, int userId) {

        Cursor cursor = connection.query("rebate_cash",
                null,
                "user_id =?",
                new String[]{String.valueOf(userId)},
                null,
                null,
                null);

        RebateCash cash = null;
        // Only the first matching row is read; any further rows for the same user are ignored.
        if (cursor != null && cursor.moveToNext()) {

            double cashTotal = cursor.getDouble(cursor.getColumnIndex("cash_total"));
            double rebateTotal = cursor.getDouble(cursor.getColumnIndex("rebate_total"));
            double remainder = cursor.getDouble(cursor.getColumnIndex("remainder"));
            double thisMonth = cursor.getDouble(cursor.getColumnIndex("this_month"));

            cash = new RebateCash(remainder, rebateTotal, cashTotal, thisMonth);
        }
        connection.closeCursor(cursor);

        if (cash == null) {
            cash = new RebateCash(0, 0, 0, 0);
        }
        return cash;
    }

    public void saveRebateCash(DatabaseConnection connection, RebateCash rebateCash, int userId) {

        connection.delete("rebate_cash",
                "user_id =?",
                new String[]{String.valueOf(userId)});

        ContentValues cv = new ContentValues();
        cv.put("this_month", rebateCash.thisMonth);
        cv.put("cash_total", rebateCash.cashTotal);
        cv.put("rebate_total", rebateCash.rebateTotal);
        cv.put("remainder", rebateCash.remainder);
        cv.put("user_id", userId);

        connection.insert("rebate_cash", "user_id", cv);
    }
}
