package com.bravano.vvportal.multimedia;

import android.graphics.Bitmap;

import com.bravano.vvportal.Presenter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.video.PlaybackError;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;

/**
 * Callbacks the presenter uses to update the multimedia screen.
 */
public interface MultimediaView extends Presenter<MultimediaPresenter> {
    void onPlaylistIndexChanged(int i);

    /**
     * Takes a boxed Integer, unlike the other index callbacks, so a null is possible.
     */
    void onAudioIndexChanged(Integer i);

    boolean isZoomedIn();

    void onStopRequested();

    void onModeSwitchRequested();

    void onBlurBitmapReady(Bitmap bmp);

    void onAudioPageRefresh(PlaybackError e, MediaItem2 item);

    void onPlaybackUpdate();

    void clearVideoInfo();

    void onIndicatorShown();

    void onPlaylistIndexSelected(int index);

    void disableControls();

    void onBackgroundRefresh();

    void onVideoTrackSelected(int i);

    void onVideoSeekFinished(int i);

    void onVideoError(boolean show);

    void onBufferingProgress(int i);

    void onPlaybackCleared();

    void onVideoIndexChanged(int i);

    /**
     * Sets the enabled state of the controls in one call, alongside enableControls and
     * disableControls.
     */
    void setControlsEnabled(boolean enable);

    void showPlaybackWarning();

    void onTrackChanged(MediaItem2 m);

    void onAudioPageReady();

    void onPlaybackPrepared();

    void onPlaybackRefresh();

    void onVideoInfoLoaded(SubtitleItem subtitle);

    void onVideoReset();

    void onVideoBufferUpdated(int i);

    void onVideoStopped();

    void onPlaybackProgress(int progress);

    /**
     * Reports position and duration together, so the time labels and seek bar can be set in one
     * pass.
     */
    void onProgressUpdate(int position, int duration);

    void onDatabaseReady(Course c);

    void onPlaybackStateRefresh();

    void onPlaybackInfoReady(Book b, Course c);

    void enableControls();

    /**
     * Supplies the text and image path used for the blurred background.
     */
    void onBackgroundInfo(String albumTitle, String eBookTitle, String imgPath);

    void onTrackLoaded(MediaItem2 course);

    void onVideoTrackReady(int track);

    void loadTrack(MediaItem2 m);

    void resetToFirstPage();

    void showPlaybackError();

    void onVideoOverlayDismissed();

    void onCoverBitmapReady(Bitmap bmp);

    void onPlaybackPaused();

    void onVideoCompletion();

    boolean isVideoPlaying();
}
