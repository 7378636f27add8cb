package com.bravano.vvportal.multimedia;

import android.graphics.Bitmap;

import com.bravano.vvportal.Presenter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;

/**
 * Callbacks the presenter uses to update the multimedia screen.
 */
public interface MultimediaView extends Presenter<MultimediaPresenter> {
    void onDownloadStateUpdated(int i);

    /**
     * The index of the subtitle line at the play position; boxed, so a null is possible.
     */
    void onSubtitlePosition(Integer i);

    boolean shouldSkipUnavailable();

    void onSubtitleDataAvailable();

    void onVideoLessonStart();

    void setCoverBackground(Bitmap bmp);

    void onSubtitleLoaded(Subtitle subtitle, MediaItem2 lesson);

    void onLessonChanged();

    void onSubtitleUnavailable();

    void onTokenAudioLoading();

    void onLessonProgress(int index);

    void onLoadingStart();

    void showDefaultCover();

    void onDownloadStarted(int i);

    void onCurrentDownloadProgress(int i);

    void onError(boolean show);

    void onBufferProgress(int i);

    void onSubtitleCleared();

    void onLessonStateChanged(int i);

    /**
     * True once the presenter holds the media service, false when it lets it go.
     */
    void setServiceConnected(boolean connected);

    void onBookNotDownloaded();

    void onLessonChanged(MediaItem2 m);

    void onSubtitleAvailable();

    void onPrepareStart();

    void onCourseUpdated();

    void onSubtitleItem(SubtitleItem subtitle);

    void onSubtitleDataUnavailable();

    void onDownloadComplete(int i);

    void onLastLesson();

    void onProgress(int progress);

    /**
     * The size of the video being played, in pixels.
     */
    void onVideoSize(int width, int height);

    void onCourseLoaded(Course c);

    void onPlay();

    void onPrepared(Book b, Course c);

    void onLoadingEnd();

    /**
     * The course title, the current lesson's name and the next lesson's name (null at the end).
     */
    void showLessonInfo(String courseTitle, String lessonName, String nextLessonName);

    void onCompletion(MediaItem2 course);

    void onDownloadStopped(int track);

    void onLessonLocked(MediaItem2 m);

    void onFirstLesson();

    void onServiceConnected();

    void onSubtitleDataCleared();

    void setCover(Bitmap bmp);

    void onPlaybackPaused();

    void onAutoNext();

    boolean hasSurface();
}
