/*
 * Reacts to connectivity-change broadcasts by reading the current network type from NetworkUtils
 * and acting only when it differs from the value stored in BaseApplication.lastState. State 0
 * shows a toast, sets the offline flag and marks a sync as pending. State 1 sets the offline flag
 * when the current account passes NetworkUtils.checkAccount. State 2 runs DataSyncManager.sync on
 * the application's single-thread executor if a sync is pending. The lastState and pendingSync
 * fields on BaseApplication carry this state from one broadcast to the next.
 */
package com.bravano.vvportal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.sync.DataSyncManager;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.sync.account.AccountManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.network.NetworkUtils;

public class GlobalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int state = NetworkUtils.getNetworkType();
            // Connectivity broadcasts can repeat for the same network type, and skipping them
            // keeps the toast or the sync from running again for one change.
            if (BaseApplication.lastState == state) {
                return;
            }

            // The new state is stored before the switch, so a value that no case handles still
            // becomes the baseline for the next broadcast.
            BaseApplication.lastState = state;
            switch (state) {
                case 1:
                    if (NetworkUtils.checkAccount(AccountManager.getInstance().getAccount())) {
                        OfflineController.setOfflineFlag(true);
                    }
                    break;
                case 0:
                    Toast.makeText(context, R.string.sts_14022, Toast.LENGTH_SHORT).show();
                    OfflineController.setOfflineFlag(true);
                    BaseApplication.instance.pendingSync = true;
                    break;
                case 2:
                    // In this receiver, only case 0 sets pendingSync.
                    if (BaseApplication.instance.pendingSync) {
                        // The sync runs off the main thread, where onReceive is called. Both
                        // databases are closed in finally, so they are released even if sync
                        // throws.
                        BaseApplication.instance.singleExecutor.execute(() -> {
                            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
                            DbConnection dbConnection = CourseDatabase.getInstance().openDatabase();
                            try {
                                DataSyncManager.getInstance().sync(connection, dbConnection);
                            } finally {
                                DatabaseManager.getInstance().closeDatabase();
                                CourseDatabase.getInstance().closeDatabase();
                            }
                        });
                    }
                    break;
            }
        }
    }
}
