/*
 * Eager singleton for the no-server path: it reports the pendingSync flag that
 * DataSyncManager.sync clears and makes the screens reload.
 */
package com.bravano.vvportal.sync.local;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.util.BroadcastHelper;

/**
 * The offline side of data sync: while a sync with the server is pending (data changed while
 * offline), the screens work from the local databases, and this tells them to reload from there.
 */
public class LocalDataUpdater {

    private static final LocalDataUpdater INSTANCE = new LocalDataUpdater();

    public static LocalDataUpdater getInstance() {
        return INSTANCE;
    }

    /** Whether data changed offline and still waits to be synced. */
    public boolean hasPendingUpdate() {
        // Set elsewhere when data changes offline; cleared at the start of DataSyncManager.sync.
        return BaseApplication.instance.pendingSync;
    }

    /** The local databases are what the screens show: they reload from them. */
    public void syncDatabases(DatabaseConnection main, DbConnection course) {
        // The databases are not touched here; the refresh broadcast makes screens query them
        // again.
        BroadcastHelper.sendShelfRefresh(false);
    }
}
