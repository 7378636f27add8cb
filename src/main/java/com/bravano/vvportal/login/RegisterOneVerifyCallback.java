/*
 * Handles the reply to a verify request. A response goes to RegisterApi.handleVerifyResponse. An
 * error shows the unavailable notice and resets the fragment's get-code button.
 */
package com.bravano.vvportal.login;

import com.bravano.vvportal.bookopen.RegisterApi;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class RegisterOneVerifyCallback implements ResponseCallback {

    final RegisterOneFragment fragment;

    RegisterOneVerifyCallback(RegisterOneFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(String tag, Map<String, String> param) {
        RegisterApi.handleVerifyResponse(tag, param);
    }

    @Override
    public void onError(Throwable e) {
        fragment.activity.showFeatureUnavailable();
        // Unlike the other first-step callbacks, an error here resets the get-code button instead
        // of making every button clickable.
        fragment.resetGetCodeButton();
    }
}
