/*
 * Handles the result of one network request made for a PurchaseFragment: a response body goes to
 * ApiRequest.handleResponse with the fixed code 82 and this listener's requestType, headers are
 * ignored, and an error only calls owner.stopLoading with the reload flag.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class ResponseListener implements ResponseCallback {
    final PurchaseFragment owner;
    final int requestType;
    final boolean reload;

    ResponseListener(PurchaseFragment owner, int requestType, boolean reload) {
        this.owner = owner;
        this.requestType = requestType;
        this.reload = reload;
    }

    @Override
    public void onResponse(String response, Map<String, String> headers) {
        ApiRequest.handleResponse(82, requestType, response);
    }

    @Override
    public void onError(Throwable error) {
        owner.stopLoading(reload);
    }
}
