/*
 * Routes the result of a network request back to MicroLibActivity. A response goes to
 * markAndReload with the stored position and reload flag, and an error calls loadBookAsync with
 * the same flag.
 */
package com.bravano.vvportal.microlib;

import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class MicroLibLoadCallback implements ResponseCallback {

    final MicroLibActivity activity;
    final int position;
    final boolean forceReload;

    MicroLibLoadCallback(MicroLibActivity activity, int position, boolean forceReload) {
        this.activity = activity;
        this.position = position;
        this.forceReload = forceReload;
    }

    @Override
    public void onResponse(String response, Map<String, String> map) {
        activity.markAndReload(response, position, forceReload);
    }

    @Override
    public void onError(Throwable error) {
        activity.loadBookAsync(forceReload);
    }

}
