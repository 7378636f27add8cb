/*
 * Handles the reply to the second registration step's submit. A response is sent to
 * LoginApi.handleLoginResponse with the fragment's pending account and password. An error shows
 * the notice and unlocks submit.
 */
package com.bravano.vvportal.login;

import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class RegisterTwoSubmitCallback implements ResponseCallback {

    final RegisterTwoFragment fragment;

    RegisterTwoSubmitCallback(RegisterTwoFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(String tag, Map<String, String> param) {
        // The credentials are read from the fragment when the reply arrives, so they must still be
        // set at that moment.
        LoginApi.handleLoginResponse(param, tag, fragment.pendingAccount, fragment.pendingPwd);
    }

    @Override
    public void onError(Throwable e) {
        fragment.activity.showFeatureUnavailable();
        fragment.unlockSubmit();
    }
}
