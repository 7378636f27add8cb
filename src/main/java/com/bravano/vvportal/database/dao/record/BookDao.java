package com.bravano.vvportal.database.dao.record;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;

import java.util.List;

/**
 * Singleton DAO of the main database for the small records DbOperations keeps: which books and
 * series a user opened (table open_record), the search keywords (table search_record), messages
 * read (table message) and news praised (table news_praise).
 */
public class BookDao {

    private static volatile BookDao instance;

    private BookDao() {
    }

    public static BookDao getInstance() {
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new BookDao();
                }
            }
        }
        return instance;
    }

    /** Records that the user opened an item of the given type; returns the new record id. */
    public long insert(DatabaseConnection connection, int userId, int itemId, int itemType, int modTime) {
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("item_id", itemId);
        cv.put("item_type", itemType);
        cv.put("mod_time", modTime);
        return connection.insert("open_record", null, cv);
    }

    /** The id of the user's open record of an item of the given type, or -1 when there is none. */
    public long queryRecordId(DatabaseConnection connection, int userId, int itemId, int itemType) {
        Cursor c = connection.query("open_record", new String[]{"rowid"}, "user_id =? AND item_id =? AND item_type =?",
                new String[]{String.valueOf(userId), String.valueOf(itemId), String.valueOf(itemType)},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1L;
        } finally {
            connection.closeCursor(c);
        }
    }

    /** Forgets the user's open record of an item, so the item leaves the shelf. */
    public void delete(DatabaseConnection connection, int userId, int itemId, int itemType) {
        connection.delete("open_record", "user_id =? AND item_id =? AND item_type =?",
                new String[]{String.valueOf(userId), String.valueOf(itemId), String.valueOf(itemType)});
    }

    public void setFlag(DatabaseConnection connection, int userId, int itemId, int flag) {
        ContentValues cv = new ContentValues();
        cv.put("flag", flag);
        connection.update("open_record", cv, "user_id =? AND item_id =?",
                new String[]{String.valueOf(userId), String.valueOf(itemId)});
    }

    /** Makes a record the latest one; returns its id, or -1 when there is no such record. */
    public long setCurrent(DatabaseConnection connection, int recordId) {
        ContentValues cv = new ContentValues();
        cv.put("mod_time", (int) (System.currentTimeMillis() / 1000));
        int rows = connection.update("open_record", cv, "rowid =?", new String[]{String.valueOf(recordId)});
        return rows > 0 ? recordId : -1L;
    }

    /** Forgets every stored search keyword. */
    public void clear(DatabaseConnection connection) {
        connection.delete("search_record", null, null);
    }

    /** Stores a searched keyword; the keyword is the key, so a repeated search only renews its time. */
    public void saveKeyword(DatabaseConnection connection, String keyword, long time) {
        ContentValues cv = new ContentValues();
        cv.put("keyword", keyword);
        cv.put("search_time", time);
        connection.replace("search_record", null, cv);
    }

    public void deleteByKey(DatabaseConnection connection, String keyword) {
        connection.delete("search_record", "keyword =?", new String[]{keyword});
    }

    public void deleteByKeys(DatabaseConnection connection, List<String> keywords) {
        connection.beginTransaction();
        try {
            for (String keyword : keywords) {
                deleteByKey(connection, keyword);
            }
            connection.setTransactionSuccessful();
        } finally {
            connection.endTransaction();
        }
    }

    /** Marks a message of the user as read (read state 2; 1 is unread). */
    public void update(DatabaseConnection connection, int messageId, int userId) {
        ContentValues cv = new ContentValues();
        cv.put("message_read_status", 2);
        connection.update("message", cv, "message_id =? AND member_id =?",
                new String[]{String.valueOf(messageId), String.valueOf(userId)});
    }

    /**
     * Records that the logged-in user praised a news item of a service (column); praiseCount is
     * the count shown after the praise, which the server keeps.
     */
    public void save(DatabaseConnection connection, int serviceId, int serviceType, int praiseCount) {
        int userId = BaseApplication.instance.userInfo.userId;
        connection.delete("news_praise", "user_id =? AND service_id =? AND service_type =?",
                new String[]{String.valueOf(userId), String.valueOf(serviceId), String.valueOf(serviceType)});
        ContentValues cv = new ContentValues();
        cv.put("user_id", userId);
        cv.put("service_id", serviceId);
        cv.put("service_type", serviceType);
        connection.insert("news_praise", null, cv);
    }
}
