/*
 * Maps a UserInfo onto the columns of table member through a DatabaseConnection that the caller
 * opens and closes. insert also marks the row as logged in and stamps it with the time in seconds.
 * update and delete find the row by member id and member type together. prepare works on tables
 * device and app, not member. All writes share the one column mapping in values, and the singleton
 * keeps no state of its own, so its methods can be called in any order.
 */
package com.bravano.vvportal.database.dao.record;

import android.content.ContentValues;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.model.UserInfo;

/**
 * Singleton DAO of the users who logged in on this device (table member of the main database).
 */
public class ItemDao {

    private static volatile ItemDao instance;

    private ItemDao() {
    }

    /**
     * Double-checked locking: the volatile field lets other threads see only a fully built
     * instance, and the second null check inside the lock stops two threads that both passed the
     * first check from each building one.
     */
    public static ItemDao getInstance() {
        if (instance == null) {
            synchronized (ItemDao.class) {
                if (instance == null) {
                    instance = new ItemDao();
                }
            }
        }
        return instance;
    }

    /**
     * The single mapping used by both insert and update, so a column added here is written by
     * both; the login status and time columns are left out on purpose so that update never touches
     * them.
     */
    private static ContentValues values(UserInfo user) {
        ContentValues cv = new ContentValues();
        cv.put("member_id", user.userId);
        cv.put("member_type", user.userType);
        cv.put("member_gender", user.gender);
        cv.put("member_birthday", user.birthday);
        cv.put("member_yue", user.balance);
        cv.put("member_identifier", user.accountId);
        cv.put("member_login_token", user.token);
        cv.put("member_nickname", user.nickName);
        cv.put("member_account", user.account);
        cv.put("member_mobile", user.phone);
        cv.put("member_province", user.province);
        cv.put("member_stu_num", user.studentNumber);
        cv.put("member_user_real_name", user.studentName);
        cv.put("member_vip_type", user.vipLevel);
        cv.put("member_vip_end", user.vipEndTime);
        return cv;
    }

    /** Stores the user as the logged-in member. */
    public void insert(DatabaseConnection connection, UserInfo user) {
        ContentValues cv = values(user);
        // Set only here, so a later update keeps the stored login status and time as they were.
        cv.put("member_login_status", 1);
        // Seconds, not milliseconds: for example 12345678 ms is stored as 12345 by the integer
        // division.
        cv.put("member_login_time", System.currentTimeMillis() / 1000);
        connection.insert("member", null, cv);
    }

    public void update(DatabaseConnection connection, UserInfo user) {
        // Both key parts are bound as strings; if no row has this id and type, nothing is changed
        // and no row is added, and the returned count is ignored.
        connection.update("member", values(user), "member_id =? AND member_type =?",
                new String[]{String.valueOf(user.userId), String.valueOf(user.userType)});
    }

    public void delete(DatabaseConnection connection, UserInfo user) {
        connection.delete("member", "member_id =? AND member_type =?",
                new String[]{String.valueOf(user.userId), String.valueOf(user.userType)});
    }

    /**
     * Runs once after an install or update: the device and app tokens are marked unsent, so that
     * they are reported to the server again.
     */
    public void prepare(DatabaseConnection connection) {
        ContentValues cv = new ContentValues();
        cv.put("send_check", 0);
        // A null where clause updates every row of each table, so every stored device and app
        // entry is reset to 0.
        connection.update("device", cv, null, null);
        connection.update("app", cv, null, null);
    }
}
