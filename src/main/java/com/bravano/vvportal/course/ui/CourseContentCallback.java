/*
 * Handles a network reply for CourseContentFragment. A response goes through
 * ActionLogger.handleResponse and the result joins the fragment's subscriptions; an error makes
 * the fragment refresh its data.
 */
package com.bravano.vvportal.course.ui;

import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class CourseContentCallback implements ResponseCallback {
    final CourseContentFragment fragment;

    CourseContentCallback(CourseContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String result, Map<String, String> headerMap) {
        fragment.subscriptions.add(ActionLogger.handleResponse(result, false));
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.refreshData();
    }
}
