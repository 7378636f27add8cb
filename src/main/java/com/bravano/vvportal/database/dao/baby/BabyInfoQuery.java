/*
 * Builds one BabyInfo from the first baby_info row of the user held in BaseApplication, using the
 * connection the caller passes in. The comma-separated tag column becomes a set of ints. The
 * latest growth measurement is fetched through GrowthRecordDAO, with the same connection and the
 * profile's gender, before the cursor is closed.
 */
package com.bravano.vvportal.database.dao.baby;

import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;

import java.util.HashSet;
import java.util.Set;

/**
 * Singleton DAO that reads the logged-in user's baby profile (table baby_info) with its latest
 * growth record.
 */
public class BabyInfoQuery {

    /**
     * The field is volatile so that the double-checked getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile BabyInfoQuery instance;

    private BabyInfoQuery() {
    }

    public static BabyInfoQuery getInstance() {
        if (instance == null) {
            synchronized (BabyInfoQuery.class) {
                if (instance == null) {
                    instance = new BabyInfoQuery();
                }
            }
        }
        return instance;
    }

    /** The profile, or null when the user has not entered one. */
    public BabyInfo queryBabyInfo(DatabaseConnection connection) {
        int userId = BaseApplication.instance.userInfo.userId;
        Cursor c = connection.query("baby_info", null, "user_id =?", new String[]{String.valueOf(userId)},
                null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Gender is read first because it goes both into the profile and into the growth
            // lookup.
            int gender = c.getInt(c.getColumnIndexOrThrow("gender"));
            Set<Integer> tagIds = new HashSet<>();
            String tags = c.getString(c.getColumnIndexOrThrow("tag_ids"));
            if (!TextUtils.isEmpty(tags)) {
                // Each piece is trimmed, so "3, 5,3" gives {3, 5}, with the duplicate collapsing
                // in the set. A piece that is not a number makes Integer.valueOf throw
                // NumberFormatException.
                for (String tag : tags.split(",")) {
                    tagIds.add(Integer.valueOf(tag.trim()));
                }
            }
            return new BabyInfo(c.getInt(c.getColumnIndexOrThrow("baby_id")),
                    c.getInt(c.getColumnIndexOrThrow("stage")),
                    c.getLong(c.getColumnIndexOrThrow("due_date")),
                    c.getInt(c.getColumnIndexOrThrow("week_of_pregnancy")),
                    gender,
                    c.getLong(c.getColumnIndexOrThrow("birth_time")),
                    c.getString(c.getColumnIndexOrThrow("name")),
                    c.getString(c.getColumnIndexOrThrow("note")),
                    tagIds,
                    GrowthRecordDAO.getInstance().getLatest(connection, userId, gender));
        } finally {
            // The cursor is still open while GrowthRecordDAO runs its own query on the same
            // connection, and it is closed only afterwards.
            connection.closeCursor(c);
        }
    }
}
