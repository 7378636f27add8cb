/*
 * Handles the reply to a login request. A response goes to LoginApi.handleLoginResponse together
 * with the account and password captured at construction. A failure hides the fragment's progress
 * view and shows the unavailable-feature notice.
 */
package com.bravano.vvportal.login;

import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class LoginCallback implements ResponseCallback {

    final LoginFragment fragment;
    final String account;
    final String password;

    LoginCallback(LoginFragment f, String a, String p) {
        fragment = f;
        account = a;
        password = p;
    }

    @Override
    public void onResponse(String tag, Map<String, String> param) {
        LoginApi.handleLoginResponse(param, tag, account, password);
    }

    @Override
    public void onError(Throwable e) {
        // Progress is hidden first, so the spinner does not stay up behind the notice.
        fragment.hideProgress();
        fragment.activity.showFeatureUnavailable();
    }
}
