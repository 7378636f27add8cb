/*
 * Passes each category response body, with the owner's volleyTag, to VolleyLogger.handleResponse.
 * On error it shows the unavailable message, but only while the owning fragment is still attached.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.bookopen.VolleyLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class CategoryVolleyListener implements ResponseCallback {
    private final CategoryFragment owner;

    CategoryVolleyListener(CategoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String data, Map<String, String> extra) {
        VolleyLogger.handleResponse(owner.volleyTag, data);
    }

    @Override
    public void onError(Throwable t) {
        if (owner.activity != null) {
            owner.activity.showFeatureUnavailable();
        }
    }
}
