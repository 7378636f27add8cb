/*
 * Reads the growth_record rows of one user through a connection the caller supplies, and turns
 * each row into a BabyMeasurement tagged with a gender. One private query serves both reads.
 * Without a limit it returns every record in ascending gr_ct order. With limit "1" it sorts
 * descending and keeps only the newest.
 */
package com.bravano.vvportal.database.dao.baby;

import android.database.Cursor;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.model.BabyMeasurement;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton DAO of the logged-in user's baby growth records (table growth_record).
 */
public class GrowthRecordDAO {

    private static volatile GrowthRecordDAO instance;

    private GrowthRecordDAO() {
    }

    public static GrowthRecordDAO getInstance() {
        if (instance == null) {
            synchronized (GrowthRecordDAO.class) {
                if (instance == null) {
                    instance = new GrowthRecordDAO();
                }
            }
        }
        return instance;
    }

    /** The records of the logged-in user, oldest measurement first. */
    public List<BabyMeasurement> getGrowthRecords(DatabaseConnection connection) {
        int userId = BaseApplication.instance.userInfo.userId;
        // The gender of the baby decides which growth curve a measurement is placed on.
        int gender = BaseApplication.instance.babyProfile != null ? BaseApplication.instance.babyProfile.gender : 0;
        // When no profile is loaded, gender 0 is passed on to every measurement.
        return query(connection, userId, gender, null);
    }

    /** The latest measurement of a user, or null when there is none. */
    BabyMeasurement getLatest(DatabaseConnection connection, int userId, int gender) {
        // For example, records at gr_ct 100, 250 and 180 sort as 250, 180, 100, and the limit
        // keeps 250 alone. With no records the result is null.
        List<BabyMeasurement> list = query(connection, userId, gender, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private List<BabyMeasurement> query(DatabaseConnection connection, int userId, int gender, String limit) {
        List<BabyMeasurement> list = new ArrayList<>();
        // The column array fixes the positions read below: 0 gr_id, 1 gr_weight, 2 gr_height, 3
        // gr_head_cir, 4 gr_ct.
        Cursor c = connection.query(false, "growth_record",
                new String[]{"gr_id", "gr_weight", "gr_height", "gr_head_cir", "gr_ct"},
                "gr_user_id =?", new String[]{String.valueOf(userId)}, null, null,
                limit == null ? "gr_ct" : "gr_ct DESC", limit);
        try {
            while (c.moveToNext()) {
                list.add(new BabyMeasurement(c.getInt(0), gender, c.getDouble(1), c.getDouble(2),
                        c.getDouble(3), c.getLong(4)));
            }
        } finally {
            connection.closeCursor(c);
        }
        return list;
    }
}
