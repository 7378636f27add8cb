/*
 * Hands response data and its extra map to EditInfoSender.handleResponse, and reports any request
 * error to the owning SettingFragment through handleLogoutFailure.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.bookopen.EditInfoSender;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class FragmentVolleyListener implements ResponseCallback {
    private final SettingFragment owner;

    FragmentVolleyListener(SettingFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String data, Map<String, String> extra) {
        EditInfoSender.handleResponse(data, extra);
    }

    @Override
    public void onError(Throwable t) {
        owner.handleLogoutFailure();
    }
}
