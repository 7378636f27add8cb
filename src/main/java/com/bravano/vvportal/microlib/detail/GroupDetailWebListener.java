/*
 * Handles the result of a group detail request for its fragment. A response logs the URL with the
 * activity's book id and identifier, and any error shows the activity's feature-unavailable state.
 */
package com.bravano.vvportal.microlib.detail;

import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class GroupDetailWebListener implements ResponseCallback {
    final MicroLibGroupDetailFragment fragment;

    GroupDetailWebListener(MicroLibGroupDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String url, Map<String, String> params) {
        ActionLogger.logGroupDetail(url, fragment.activity.bookId, fragment.activity.bookIdentifier);
    }

    @Override
    public void onError(Throwable t) {
        fragment.activity.showFeatureUnavailable();
    }
}
