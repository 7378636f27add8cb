/*
 * Forwards responses to ApiRequest. On error it shows the host's unavailable message and stops the
 * fragment's refresh.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.network.ApiRequest;

import java.util.Map;

class PersonalCallback implements ResponseCallback {
    final PersonalFragment fragment;

    PersonalCallback(PersonalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String path, Map<String, String> v) {
        // Passes the path and map through unchanged, with a fixed first argument of 80.
        ApiRequest.sendRequest(80, path, v);
    }

    @Override
    public void onError(Throwable error) {
        fragment.activity.showFeatureUnavailable();
        fragment.stopRefresh();
    }
}
