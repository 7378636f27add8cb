/*
 * Passes a login response and its extra info to LoginApi.handleLoginResponse, together with the
 * source and target tags fixed at construction. On any error it has the owning activity show its
 * feature-unavailable message.
 */
package com.bravano.vvportal.activity;

import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class ResultCallback implements ResponseCallback {
    final String targetTag;
    final String sourceTag;
    final BaseAppActivity owner;

    ResultCallback(BaseAppActivity owner, String sourceTag, String targetTag) {
        this.owner = owner;
        this.sourceTag = sourceTag;
        this.targetTag = targetTag;
    }

    @Override
    public void onResponse(String result, Map<String, String> otherInfo) {
        LoginApi.handleLoginResponse(otherInfo, result, sourceTag, targetTag);
    }

    @Override
    public void onError(Throwable e) {
        owner.showFeatureUnavailable();
    }
}
