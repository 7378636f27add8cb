/*
 * Handles the reply to a resend-code request from the first registration step. A response goes to
 * RegisterApi.handleSmsResponse with the fragment's bindPhone. An error shows the unavailable
 * notice and re-enables the buttons.
 */
package com.bravano.vvportal.login;

import com.bravano.vvportal.bookopen.RegisterApi;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class RegisterOneResendCallback implements ResponseCallback {

    final RegisterOneFragment fragment;

    RegisterOneResendCallback(RegisterOneFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(String tag, Map<String, String> param) {
        // bindPhone is read when the reply arrives, not when the callback was built.
        RegisterApi.handleSmsResponse(fragment.bindPhone, tag, param);
    }

    @Override
    public void onError(Throwable e) {
        fragment.activity.showFeatureUnavailable();
        fragment.setButtonsClickable(true);
    }
}
