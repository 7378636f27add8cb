/*
 * Handles the reply to an SMS code request from the first registration step. A response passes the
 * fragment's current bindPhone to RegisterApi.handleSmsResponse. An error shows the notice and
 * makes the buttons clickable again.
 */
package com.bravano.vvportal.login;

import com.bravano.vvportal.bookopen.RegisterApi;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class RegisterOneSmsCallback implements ResponseCallback {

    final RegisterOneFragment fragment;

    RegisterOneSmsCallback(RegisterOneFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(String tag, Map<String, String> param) {
        RegisterApi.handleSmsResponse(fragment.bindPhone, tag, param);
    }

    @Override
    public void onError(Throwable e) {
        fragment.activity.showFeatureUnavailable();
        // Buttons are re-enabled only here on error, so the user can try again after a failed
        // request.
        fragment.setButtonsClickable(true);
    }
}
