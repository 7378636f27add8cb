/*
 * Declares the calls a multimedia page makes on its presenter. They cover player control (play,
 * pause, seek, next and previous lesson), lesson, course and book queries, work on the media
 * service, and posting of records and lesson progress. It extends PageView, so every implementer
 * also meets that contract. Positions come in two scales: seekToProgress and setProgress use
 * seek-bar progress, while seekTo works in the player's own unit.
 */
package com.bravano.vvportal.multimedia;

import android.view.Surface;

import com.bravano.vvportal.PageView;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;

public interface MultimediaPresenter extends PageView {
    /**
     * Seeks to a seek-bar progress and returns the player position it maps to.
     */
    int seekToProgress(int progress);

    int getCurrentLessonNo();

    MediaPlayInfo getPlayingLessonInfo();

    void releasePlayer();

    Course getCourseInfo();

    /**
     * clearService, releaseService and unbindService are three separate operations on the service
     * that attachService supplies.
     */
    void clearService();

    void togglePlayPause();

    boolean isBookReady();

    /**
     * The position is in the player's own time unit.
     */
    void seekTo(int position);

    void playCurrent();

    int getBookCount();

    int getCurrentLessonId();

    void setAutoPlay(boolean play);

    void stopAll();

    void pauseAndLoad();

    ChapterInfo getCurrentCourseInfo();

    /**
     * Hands over the service the presenter then works through.
     */
    void attachService(MultimediaService service);

    boolean isPreparing();

    boolean isPlayerPlaying();

    void clearDisposables();

    void playNextLesson();

    void setProgress(int progress);

    /**
     * Takes a media record and a material record together in one call.
     */
    void sendRecord(MediaRecord mediaRecord, MaterialRecord materialRecord);

    void playPrevious();

    boolean isCurrentLessonPlaying();

    boolean isSkipNext();

    int getCurrentPosition();

    /**
     * Sets the rendering target for video.
     */
    void setSurface(Surface surface);

    /**
     * Reports progress as a book id and a page id.
     */
    void postLessonProgress(int bookId, int pageId);

    void loadBookInfo();

    MediaItem2 getCurrentLesson();

    void refreshLessonInfo();

    /**
     * Takes the lesson to check, given as a MediaItem2.
     */
    void playLessonIfNeeded(MediaItem2 mediaItem2);

    void updateLessonInfo();

    Subtitle getSubtitle();

    void playNextIfAvailable();

    int getPlayerPosition();

    void releaseService();

    void unbindService();

    void loadCover();

    Book getCurrentBook();

    void playNextOnComplete();

    void togglePlayPause2();

    int getProgress();

    boolean hasCourse();

    void pauseResumeFromHeadset();

    int getBufferPosition();
}
