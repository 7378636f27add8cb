/*
 * Handles the outcome of a request made for a SearchPrimaryFragment. A response is passed on with
 * the fixed code 90 and the fragment's tag to SearchEventHelper.notifyResult, and an error makes
 * the fragment's activity show its unavailable message.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.worker.task.SearchEventHelper;

import java.util.Map;

class ResultPageCallback implements ResponseCallback {

    final SearchPrimaryFragment fragment;

    ResultPageCallback(SearchPrimaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String responseData, Map<String, String> requestParams) {
        SearchEventHelper.notifyResult(
                90, responseData, fragment.tag);
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.bookStoreActivity.showFeatureUnavailable();
    }
}
