/*
 * Network callback for one search on a results fragment. A successful response is processed by the
 * fragment and then logged with book, tag and component details, and any error shows the
 * activity's feature-unavailable notice.
 */
package com.bravano.vvportal.microlib.search;

import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class AdvResultCallback implements ResponseCallback {
    final MicroLibAdvResultFragment fragment;
    final String keyword;

    AdvResultCallback(MicroLibAdvResultFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onResponse(String responseJSON, Map<String, String> pagePositions) {
        // The keyword fixed at construction is used, so the response stays paired with the query
        // that produced it.
        fragment.processResponse(responseJSON, keyword);
        ActionLogger.log(responseJSON, fragment.activity.bookId, fragment.activity.bookIdentifier, keyword,
                fragment.tag, fragment.searchData.componentJson);
    }

    @Override
    public void onError(Throwable t) {
        fragment.activity.showFeatureUnavailable();
    }
}
