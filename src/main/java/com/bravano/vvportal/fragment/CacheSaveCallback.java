/*
 * Passed as the callback of the company-info request. onResponse moves the parsing and storing
 * onto the application's thread pool, and onError reports a failure straight away. The about page
 * does the actual work and broadcasting, while this class only supplies the thread and the
 * database connection around it.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

/**
 * The company-info request of the about page: the answer is parsed and stored off the UI thread
 * (fetchCompanyInfoFrom then broadcasts success or failure); an error is a failure broadcast.
 */
class CacheSaveCallback implements ResponseCallback {
    /**
     * The about page whose fetchCompanyInfoFrom and sendFailBroadcast do the work.
     */
    final AboutUsFragment fragment;

    CacheSaveCallback(AboutUsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response, Map<String, String> params) {
        // Each database open is paired with a close, whatever the parsing does.
        BaseApplication.instance.threadPool.execute(() -> {
            // Opened on the pool thread, so the connection is used only on that thread.
            DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
            try {
                fragment.fetchCompanyInfoFrom(connection, response, params);
            } finally {
                // The close goes through the manager, not the connection, and runs even when
                // fetchCompanyInfoFrom throws.
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    @Override
    public void onError(Throwable error) {
        // No thread switch happens here, so the broadcast is sent on whichever thread delivers the
        // error.
        fragment.sendFailBroadcast();
    }
}
