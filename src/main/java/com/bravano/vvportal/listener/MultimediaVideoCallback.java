/*
 * One call with no arguments; the page works out the new layout state itself.
 */
package com.bravano.vvportal.listener;

/**
 * A video page that places its subtitles again when the toolbar shows or hides.
 */
public interface MultimediaVideoCallback {

    void onSubtitleLayoutChanged();
}
