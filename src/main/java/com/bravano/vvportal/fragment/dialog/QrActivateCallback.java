/*
 * Response callback for QRActivateFragment that passes a successful response, with an open
 * database connection, to handleActivateResponse on the application's thread pool, and reports
 * failure through postActivateFailed.
 */
package com.bravano.vvportal.fragment.dialog;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class QrActivateCallback implements ResponseCallback {
    final QRActivateFragment fragment;

    QrActivateCallback(QRActivateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String body, Map<String, String> headers) {
        // The database work runs on the pool, off the thread that delivers the response.
        BaseApplication.instance.threadPool.execute(() -> {
            DatabaseConnection handler = DatabaseManager.getInstance().openDatabase();
            try {
                fragment.handleActivateResponse(handler, body, headers);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        });
    }

    @Override
    public void onError(Throwable error) {
        fragment.postActivateFailed();
    }
}
