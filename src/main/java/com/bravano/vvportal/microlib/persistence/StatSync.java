/*
 * Reads and writes one row of per-user usage counts in a micro library's own database, with each
 * call running inside MicroLibSession.run for the given library id and identifier. loadStat turns
 * the user's row into a UserStat. syncStat writes back one kind's counts exactly as they stand in
 * the UserStat it is given, because it never changes the counts itself. Both stamp lastTime with
 * the current time in seconds since the epoch, cast to int.
 */
package com.bravano.vvportal.microlib.persistence;

import android.content.ContentValues;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.microlib.database.MicroLibSession;
import com.bravano.vvportal.microlib.model.UserStat;

import net.sqlcipher.Cursor;

/**
 * Singleton that keeps a user's usage counts of a micro library (table micro_lib_stat of the
 * library's database): the last use, and the total and daily counts of the two kinds of use
 * (A and B) that the library may limit.
 */
public class StatSync {

    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance, and the
     * second check inside the lock keeps two threads from each creating one.
     */
    private static volatile StatSync instance;

    private StatSync() {
    }

    public static StatSync getInstance() {
        if (instance == null) {
            synchronized (StatSync.class) {
                if (instance == null) {
                    instance = new StatSync();
                }
            }
        }
        return instance;
    }

    /**
     * The stored counts, or zero counts for a user who has not used the library yet, whose use
     * starts now.
     */
    public UserStat loadStat(int libId, String identifier, int userId) {
        return MicroLibSession.run(libId, identifier, db -> {
            UserStat stat = new UserStat();
            // lastTime is the last use (seconds), which a library limited to days measures from.
            stat.lastTime = (int) (System.currentTimeMillis() / 1000);
            // Only the given user's rows are read, and if several match, moveToFirst below takes
            // the first one.
            Cursor c = db.query("micro_lib_stat", null, "user_id =?", new String[]{String.valueOf(userId)},
                    null, null, null);
            try {
                if (c.moveToFirst()) {
                    stat.lastTime = c.getInt(c.getColumnIndexOrThrow("last_time"));
                    stat.totalCountA = c.getInt(c.getColumnIndexOrThrow("total_count_a"));
                    stat.totalCountB = c.getInt(c.getColumnIndexOrThrow("total_count_b"));
                    stat.dailyCountA = c.getInt(c.getColumnIndexOrThrow("daily_count_a"));
                    stat.dailyCountB = c.getInt(c.getColumnIndexOrThrow("daily_count_b"));
                    stat.dailyTimeA = c.getInt(c.getColumnIndexOrThrow("daily_time_a"));
                    stat.dailyTimeB = c.getInt(c.getColumnIndexOrThrow("daily_time_b"));
                }
            } finally {
                // This sits in finally so the cursor is closed even when a column is missing and
                // getColumnIndexOrThrow throws.
                db.closeCursor(c);
            }
            return stat;
        });
    }

    /**
     * Stores the logged-in user's counts after a use of kind A (isTypeA) or B; only that kind's
     * counts change.
     */
    public void syncStat(int libId, String identifier, UserStat stat, boolean isTypeA) {
        // The row is keyed by the logged-in user, not by a user id passed in, so it is the row
        // loadStat read only when loadStat was given this same user id.
        int userId = BaseApplication.instance.userInfo.userId;
        MicroLibSession.run(libId, identifier, db -> {
            ContentValues cv = new ContentValues();
            // This use is now the last one.
            stat.lastTime = (int) (System.currentTimeMillis() / 1000);
            // The line above also changes the caller's stat object, so after the call its lastTime
            // equals the stored last_time.
            cv.put("last_time", stat.lastTime);
            // Only the chosen kind's three columns go into cv, so the update leaves the other
            // kind's stored counts as they were.
            if (isTypeA) {
                cv.put("total_count_a", stat.totalCountA);
                cv.put("daily_count_a", stat.dailyCountA);
                cv.put("daily_time_a", stat.dailyTimeA);
            } else {
                cv.put("total_count_b", stat.totalCountB);
                cv.put("daily_count_b", stat.dailyCountB);
                cv.put("daily_time_b", stat.dailyTimeB);
            }
            String[] where = {String.valueOf(userId)};
            // update returns the number of rows changed, and 0 means the user has no row yet, so
            // the same values plus user_id are inserted. Example: a first use of kind A inserts
            // user_id, last_time and the three A columns.
            if (db.update("micro_lib_stat", cv, "user_id =?", where) == 0) {
                cv.put("user_id", userId);
                db.insert("micro_lib_stat", null, cv);
            }
            // syncStat does not use the callback's result.
            return null;
        });
    }
}
