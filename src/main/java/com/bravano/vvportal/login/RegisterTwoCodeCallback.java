/*
 * Handles the reply to a code request from the second registration step. A response is passed to
 * RegisterApi.handleRegisterResponse. An error shows the notice and unlocks the fragment's submit
 * action.
 */
package com.bravano.vvportal.login;

import com.bravano.vvportal.bookopen.RegisterApi;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class RegisterTwoCodeCallback implements ResponseCallback {

    final RegisterTwoFragment fragment;

    RegisterTwoCodeCallback(RegisterTwoFragment f) {
        fragment = f;
    }

    @Override
    public void onResponse(String tag, Map<String, String> param) {
        RegisterApi.handleRegisterResponse(tag, param);
    }

    @Override
    public void onError(Throwable e) {
        fragment.activity.showFeatureUnavailable();
        fragment.unlockSubmit();
    }
}
