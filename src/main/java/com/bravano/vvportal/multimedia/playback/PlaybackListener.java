/*
 * Defines the events a playback service sends to each listener, covering playback, subtitles,
 * lesson navigation and downloads, plus two yes/no queries. Every method is abstract, so every
 * listener implements all of them. PlayerListenerBroadcaster delivers each one to a whole set of
 * listeners at once.
 */
package com.bravano.vvportal.multimedia.playback;

import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;

/**
 * Events MultimediaService sends to its listeners (the multimedia screen's presenter, the media
 * control bar and the browser) through PlayerListenerBroadcaster; each method is named after the
 * service call that sends it.
 */
public interface PlaybackListener {
    void onSubtitleAvailable();

    void onSubtitleUnavailable();

    void onPrepareStart();

    void onVideoLessonStart();

    void onLoadingStart();

    void onPrepared();

    void onPlay();

    void onSubtitleLoaded(Subtitle subtitle, MediaItem2 lesson);

    void onPause();

    void onLoadingEnd();

    void onTokenAudioLoading();

    void onFirstLesson();

    void onReset();

    void onSubtitleDataCleared();

    /**
     * lessonNo is an int lesson number, unlike onLessonChanged, which receives the MediaItem2
     * itself.
     */
    void onLessonProgress(int lessonNo);

    void onLessonChanged(MediaItem2 lesson);

    void onLessonLocked(MediaItem2 lesson);

    void onCompletion(MediaItem2 lesson);

    void onSubtitleDataAvailable();

    void onDownloadComplete(int lessonNo);

    void onProgress(int progress);

    void onCurrentDownloadProgress(int progress);

    void onBufferProgress(int percent);

    void onLastLesson();

    void onSubtitleDataUnavailable();

    void onCourseUpdated();

    void onBookNotDownloaded();

    void onSubtitleCleared();

    void onAutoNext();

    void onSubtitlePosition(Integer position);

    void onVideoSize(int width, int height);

    void onError(boolean error);

    void onSubtitleItem(SubtitleItem subtitleItem);

    void onDownloadStarted(int lessonNo);

    void onDownloadStopped(int lessonNo);

    void onLessonStateChanged(int lessonNo);

    void onDownloadStateUpdated(int lessonNo);

    /**
     * A query, not an event. The broadcaster answers true as soon as any listener returns true.
     */
    boolean hasSurface();

    /**
     * Combined the same way as hasSurface: one true answer from any listener makes the whole set
     * answer true.
     */
    boolean shouldSkipUnavailable();
}
