package com.bravano.vvportal.fragment;

import com.bravano.vvportal.database.DbOperations;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.worker.task.SearchEventHelper;

import java.util.Map;

/**
 * Callback for one keyword search; it keeps the keyword it was created with, not the fragment's
 * current one.
 */
class SearchSaveCallback implements ResponseCallback {

    final SearchResultFragment fragment;
    final String keyword;

    SearchSaveCallback(SearchResultFragment fragment, String keyword) {
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void onResponse(String responseData, Map<String, String> requestParams) {
        // Stores the keyword with its time before announcing the result: the first search page
        // lists past searches newest first.
        DbOperations.saveKeywordAsync(keyword);
        // Event type 91 is broadcast under the fragment's tag, so it reaches only this fragment's
        // receiver.
        SearchEventHelper.notifySearch(
                91, responseData, fragment.tag);
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.activity.showFeatureUnavailable();
    }
}
