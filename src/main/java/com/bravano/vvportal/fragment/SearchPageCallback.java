/*
 * Passes each response's data to SearchRequestHelper.handleSearchResponse. On any error it calls
 * loadPageData on its BookSetFragment instead.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.worker.task.SearchRequestHelper;

import java.util.Map;

class SearchPageCallback implements ResponseCallback {

    final BookSetFragment fragment;

    SearchPageCallback(BookSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String responseData, Map<String, String> requestParams) {
        SearchRequestHelper.handleSearchResponse(responseData);
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.loadPageData();
    }
}
