package com.bravano.vvportal.multimedia;

import android.view.Surface;

import com.bravano.vvportal.PageView;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;
import com.bravano.vvportal.multimedia.video.PlaybackError;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;

/**
 * Playback operations the view calls to drive the current course and media item.
 */
public interface MultimediaPresenter extends PageView {
    /**
     * Maps a position between the view's and the player's indexing.
     */
    int convertPosition(int position);

    int getCurrentIndex();

    MediaPlayInfo getPlayInfo();

    void resetPlayer();

    Course getCourse();

    void clearPlayback();

    void togglePlayPause();

    boolean isMediaLoaded();

    /**
     * The position unit follows the player's own getDuration.
     */
    void seekTo(int position);

    void playOrResume();

    int getPlaylistSize();

    int getDuration();

    void setAutoPlay(boolean autoPlay);

    void stopPlayback();

    void pausePlayback();

    ChapterInfo getChapterInfo();

    void bindService(MultimediaService service);

    boolean isLooping();

    boolean isFullscreen();

    void hideLoading();

    void openNext();

    /**
     * The integer mode value is kept as the caller supplies it.
     */
    void setRepeatMode(int currentRepeat);

    void saveRecord(MediaRecord mr, MaterialRecord br);

    void playPrevious();

    boolean isRepeating();

    boolean isSubtitleOn();

    int getSeekPosition();

    /**
     * Sets the rendering target for video; clearSurface detaches it.
     */
    void setSurface(Surface surface);

    void updateProgress(int progress, int duration);

    void showLoading();

    MediaItem2 getCurrentItem();

    void enableControls();

    void setCurrentItem(MediaItem2 mediaItem2);

    void refreshPlayer();

    PlaybackError getError();

    void onPrevClick();

    int getPlayMode();

    void onStopClick();

    void clearSurface();

    void hideControls();

    Book getBook();

    void onNextClick();

    void onPlayClick();

    int getProgress();

    boolean hasNext();

    void releaseResources();

    int getBufferPercent();
}
