/*
 * Hands a successful response and its params to RegisterApi.parsePasswordResult; on an error it
 * shows a network error through the owning fragment's activity and turns that fragment's commit
 * button back on.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.bookopen.RegisterApi;

import java.util.Map;

class EventTrackCallback implements ResponseCallback {
    final ModifyPasswordFragment owner;

    EventTrackCallback(ModifyPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String result, Map<String, String> params) {
        RegisterApi.parsePasswordResult(result, params);
    }

    @Override
    public void onError(Throwable e) {
        owner.activity.showNetworkError();
        owner.enableCommitButton();
    }
}
