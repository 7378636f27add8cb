package com.bravano.vvportal.database.dao.series;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;

/**
 * Reads the title of a series page (a channel of the main database).
 */
public class SeriesDao {

    private SeriesDao() {
    }

    /** The name of the channel shown as a series page of an app, or null when it is not stored. */
    public static String getSeriesTitle(DatabaseConnection connection, int pageId, int appId) {
        Cursor c = connection.query("channel", new String[]{"channel_name"}, "channel_id =? AND channel_app_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(appId)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            connection.closeCursor(c);
        }
    }
}
