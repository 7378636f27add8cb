/*
 * Reads paid orders (pay_status "1") from the alipay table of the main database. getPurchasedIds
 * keeps only the orders of the member id of the user held by BaseApplication and returns their ids
 * as strings. getPurchaseBooks reads every paid order and then, once its cursor is closed, fills
 * in each order's stored book through BookDao. Both lists come out with the latest order first.
 */
package com.bravano.vvportal.database.dao.book;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.PurchaseBook;
import com.bravano.vvportal.model.UserInfo;

import java.util.ArrayList;

/**
 * Singleton DAO of the items paid for, read from the stored orders (table alipay of the main
 * database; pay_status 1 is a paid order).
 */
public class PurchaseDao {

    /** pay_status of an order that was paid. */
    private static final String PAID = "1";

    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile PurchaseDao instance;

    private PurchaseDao() {
    }

    public static PurchaseDao getInstance() {
        if (instance == null) {
            synchronized (PurchaseDao.class) {
                if (instance == null) {
                    instance = new PurchaseDao();
                }
            }
        }
        return instance;
    }

    /** The ids of the items the current user paid for (another account's orders stay out). */
    public ArrayList<String> getPurchasedIds(DatabaseConnection connection) {
        ArrayList<String> ids = new ArrayList<>();
        // With no logged-in user, -1 is passed as the member id. The list then holds only orders
        // stored under -1.
        UserInfo user = BaseApplication.instance.userInfo;
        // The distinct flag drops repeated ids when the same item was paid for in more than one
        // order.
        Cursor c = connection.query(true, "alipay", new String[]{"id"}, "pay_status =? AND member_id =?",
                new String[]{PAID, String.valueOf(user == null ? -1 : user.id)}, null, null, "time DESC", null);
        try {
            while (c.moveToNext()) {
                // The int id is turned into its decimal string, so 42 becomes "42".
                ids.add(String.valueOf(c.getInt(0)));
            }
        } finally {
            connection.closeCursor(c);
        }
        return ids;
    }

    /** The items paid for, latest order first, with the stored book of each. */
    public ArrayList<PurchaseBook> getPurchaseBooks(DatabaseConnection connection, DbConnection courseConnection) {
        ArrayList<PurchaseBook> list = new ArrayList<>();
        Cursor c = connection.query("alipay", new String[]{"id", "type", "company_id", "identifier", "name"},
                "pay_status =?", new String[]{PAID}, null, null, "time DESC");
        try {
            while (c.moveToNext()) {
                PurchaseBook item = new PurchaseBook();
                item.itemId = c.getInt(0);
                item.itemType = c.getInt(1);
                item.companyId = c.getInt(2);
                item.identifier = c.getString(3);
                item.name = c.getString(4);
                list.add(item);
            }
        } finally {
            connection.closeCursor(c);
        }
        // The book lookups run after the order cursor is closed, so only one cursor on this
        // connection is open at a time.
        for (PurchaseBook item : list) {
            Book book = BookDao.getInstance().getBook(connection, courseConnection, item.itemId);
            // An order whose item has no stored book keeps its order fields. Its info and book
            // fields stay at their defaults.
            if (book != null) {
                item.info = book;
                item.bookId = book.id;
                item.bookName = book.name;
                item.author = book.author;
                item.bookType = book.type;
            }
        }
        return list;
    }
}
