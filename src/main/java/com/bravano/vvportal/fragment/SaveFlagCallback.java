/*
 * Handles a request made for a BookSetFragment. A response first sets the fragment's
 * hasPendingPurchase flag, then passes the data and the stored requestCode to
 * SearchRequestHelper.handleFlagResponse. An error calls the fragment's requestBookSetFallback
 * instead.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.worker.task.SearchRequestHelper;

import java.util.Map;

class SaveFlagCallback implements ResponseCallback {

    final BookSetFragment fragment;
    final int requestCode;

    SaveFlagCallback(BookSetFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onResponse(String responseData, Map<String, String> requestParams) {
        fragment.hasPendingPurchase = true;
        SearchRequestHelper.handleFlagResponse(responseData, requestCode);
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.requestBookSetFallback();
    }
}
