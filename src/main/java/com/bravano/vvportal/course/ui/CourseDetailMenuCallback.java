/*
 * Handles a media-info request made from CourseDetailMenuFragment. Response text is parsed into
 * the MediaItem given at construction by BookInfoVisibilityHelper. A failure asks the fragment's
 * activity to show the feature as unavailable.
 */
package com.bravano.vvportal.course.ui;

import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.network.ResponseCallback;

import java.util.Map;

class CourseDetailMenuCallback implements ResponseCallback {
    final CourseDetailMenuFragment fragment;
    final MediaItem resource;

    CourseDetailMenuCallback(CourseDetailMenuFragment fragment, MediaItem resource) {
        this.fragment = fragment;
        this.resource = resource;
    }

    @Override
    public void onResponse(String result, Map<String, String> headerMap) {
        // Only the body is used; headerMap is not read.
        BookInfoVisibilityHelper.parseMediaInfo(result, resource);
    }

    @Override
    public void onError(Throwable throwable) {
        fragment.activity.showFeatureUnavailable();
    }
}
