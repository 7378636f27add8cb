package com.bravano.vvportal.callback;

/**
 * Told when the video view changed its size.
 */
public interface VideoSizeChangeListener {

    void onViewSizeChanged();
}
