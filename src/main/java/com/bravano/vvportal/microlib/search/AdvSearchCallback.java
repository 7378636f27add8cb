/*
 * Callback for a search on a results fragment. The response JSON goes to processResponse together
 * with the keyword captured at construction, and is then logged; a failure shows the activity's
 * feature-unavailable notice.
 */
package com.bravano.vvportal.microlib.search;

import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class AdvSearchCallback implements ResponseCallback {
    final MicroLibAdvResultFragment fragment;
    final String keyword;

    AdvSearchCallback(MicroLibAdvResultFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onResponse(String responseJSON, Map<String, String> pagePositions) {
        // Processing comes before logging, so the fragment is updated even if logging is slow.
        fragment.processResponse(responseJSON, keyword);
        ActionLogger.log(responseJSON, fragment.activity.bookId, fragment.activity.bookIdentifier, keyword,
                fragment.tag, fragment.searchData.componentJson);
    }

    @Override
    public void onError(Throwable t) {
        fragment.activity.showFeatureUnavailable();
    }
}
