/*
 * Opens the micro-library database of one server with the value DemoTool.getSearchData gives for
 * the server id and identifier, hands it to the work and returns the work's result unchanged. The
 * connection is closed in a finally block, so it is closed even when the work throws.
 */
package com.bravano.vvportal.microlib.database;

import com.android.awsomedemo.DemoTool;

/**
 * Runs one piece of work on the micro-library database of a server, opened with the library's
 * key, and closes it again, the way the micro-library DAOs use it.
 */
public final class MicroLibSession {

    /** Work on an open micro-library database. */
    public interface Work<T> {
        T run(MicroLibDatabase db);
    }

    private MicroLibSession() {
    }

    public static <T> T run(int serverId, String identifier, Work<T> work) {
        DbConnection connection = DbConnectionManager.getInstance().getConnection(serverId);
        MicroLibDatabase db = connection.openDatabase(DemoTool.getSearchData(serverId, identifier));
        try {
            return work.run(db);
        } finally {
            connection.close();
        }
    }
}
