/*
 * Handles the result of an item detail request for its fragment. A response logs the URL with the
 * fragment's current item, the application's user id and the activity's book id and identifier,
 * and any error shows the activity's feature-unavailable state.
 */
package com.bravano.vvportal.microlib.detail;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class ItemDetailWebListener implements ResponseCallback {
    final MicroLibItemDetailFragment fragment;

    ItemDetailWebListener(MicroLibItemDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String url, Map<String, String> params) {
        ActionLogger.logItemDetail(url, fragment.item, BaseApplication.instance.userInfo.userId, fragment.activity.bookId, fragment.activity.bookIdentifier);
    }

    @Override
    public void onError(Throwable t) {
        fragment.activity.showFeatureUnavailable();
    }
}
