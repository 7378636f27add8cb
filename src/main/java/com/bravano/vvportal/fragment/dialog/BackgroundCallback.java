/*
 * Response callback for a PayDialogFragment that logs a successful body through ActionLogger on
 * the application's thread pool and makes the owner show its pay error on failure.
 */
package com.bravano.vvportal.fragment.dialog;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class BackgroundCallback implements ResponseCallback {
    final PayDialogFragment owner;

    BackgroundCallback(PayDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String body, Map<String, String> headers) {
        BaseApplication.instance.threadPool.execute(() ->
                ActionLogger.log(body)
        );
    }

    @Override
    public void onError(Throwable error) {
        owner.showPayError();
    }
}
