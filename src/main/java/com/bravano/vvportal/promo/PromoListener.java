/*
 * Handles the result of a network request for the promo screen. A response is logged to the
 * database on the application's thread pool. Either a failed network call or an exception while
 * logging makes the fragment fall back to its locally stored data.
 */
package com.bravano.vvportal.promo;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class PromoListener implements ResponseCallback {

    final PromoFragment fragment;

    PromoListener(PromoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(final String method, final Map<String, String> param) {
        BaseApplication.instance.threadPool.execute(() -> {

            DatabaseConnection connection = DatabaseManager.getInstance().openConnection();

            try {
                ActionLogger.logAction(connection, method, param);

            } catch (Exception e) {
                e.printStackTrace();
                fragment.loadLocalData();

            } finally {
                // Runs whether logging succeeded or threw, so the connection opened for this task
                // is released in both cases.
                DatabaseManager.getInstance().closeConnection();
            }
        });
    }

    @Override
    public void onError(Throwable error) {
        fragment.loadLocalData();
    }
}
