/*
 * Answers a single query: it looks up the stored chapter entry whose identifier matches a page id
 * among the channels of one app, and returns that entry's name.
 */
package com.bravano.vvportal.database.dao.series;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.connection.DatabaseConnection;

/**
 * Reads the title of a series page (a special page, named by the stored entry that opens it).
 */
public class SeriesDao {

    private SeriesDao() {
    }

    /**
     * The name of a special page of an app, or null when it is not stored: the page's own channels are stored
     * under their ids (at location pageId), so its name is that of the stored entry that opens it, whose
     * identifier is the page id, in a channel of the app.
     */
    public static String getSeriesTitle(DatabaseConnection connection, int pageId, int appId) {
        // The subquery limits the match to chapters whose channel belongs to appId; pageId is
        // bound as a string and compared with the text column identifier.
        Cursor c = connection.query("chapter", new String[]{"name"},
                "identifier =? AND channel_id IN (SELECT channel_id FROM channel WHERE channel_app_id =?)",
                new String[]{String.valueOf(pageId), String.valueOf(appId)}, null, null, null);
        try {
            // With no orderBy, when several entries match, the one returned is whichever SQLite
            // yields first; when none match, the result is null.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            // The finally block closes the cursor on the normal path and on an exception alike.
            connection.closeCursor(c);
        }
    }
}
