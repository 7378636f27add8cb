/*
 * Forwards response callbacks for a BaseDetailFragment: each response goes to
 * ActionLogger.handleResponse, and the result is added to the fragment's disposables; onError does
 * nothing.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class ResponseForwarder implements ResponseCallback {

    final BaseDetailFragment fragment;

    ResponseForwarder(BaseDetailFragment detailFragment) {
        fragment = detailFragment;
    }

    @Override
    public void onResponse(String url, Map<String, String> params) {
        fragment.disposables.add(ActionLogger.handleResponse(url, true));
    }

    @Override
    public void onError(Throwable e) {

    }
}
