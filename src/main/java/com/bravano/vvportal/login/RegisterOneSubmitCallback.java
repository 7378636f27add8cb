/*
 * Handles the reply to a phone-number submit in the first registration step. On a response, the
 * phone captured at construction is stored on the fragment before RegisterApi.handleSubmitResponse
 * runs. On error, the notice is shown and the buttons are re-enabled.
 */
package com.bravano.vvportal.login;

import com.bravano.vvportal.bookopen.RegisterApi;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class RegisterOneSubmitCallback implements ResponseCallback {

    final RegisterOneFragment fragment;
    final String phone;

    RegisterOneSubmitCallback(RegisterOneFragment f, String p) {
        fragment = f;
        phone = p;
    }

    @Override
    public void onResponse(String tag, Map<String, String> param) {
        // This is set on any response, not only a successful one, and it is set before the handler
        // runs.
        fragment.phoneNumber = phone;
        RegisterApi.handleSubmitResponse(tag, param);
    }

    @Override
    public void onError(Throwable e) {
        fragment.activity.showFeatureUnavailable();
        fragment.setButtonsClickable(true);
    }
}
