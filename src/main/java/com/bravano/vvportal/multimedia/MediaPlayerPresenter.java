/*
 * Connects a MultimediaView to a MultimediaService. The constructor registers the presenter with
 * the view. attachService stores the service, and bindService then registers playbackListener so
 * the service's callbacks reach the view, and syncs the cover and lesson labels. Methods that call
 * the service check for null first and fall back to 0, -1, false, null or a no-op, so once
 * unbindService clears the field they quietly stop acting. Book and course data come from
 * MultimediaService's static getters, so some answers need no attached service. The surface retry
 * timer and loadBookInfo are kept in disposables, which clearDisposables cancels.
 */
package com.bravano.vvportal.multimedia;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;

import com.bravano.vvportal.ui.helper.SeekHelper;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.PlaybackListener;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.data.book.open.model.LoadResult;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.FileNameUtils;
import com.bravano.vvportal.sync.account.AccountManager;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

class MediaPlayerPresenter implements MultimediaPresenter {
    private MultimediaView view;
    /**
     * Null until attachService and again after unbindService; every instance call on it in this
     * class sits behind a null check.
     */
    private MultimediaService mediaService;
    /**
     * Holds the one-second surface retry and the loadBookInfo pipeline; clear() disposes them but
     * leaves the container usable, so later calls can add new work.
     */
    private final CompositeDisposable disposables;

    MediaPlayerPresenter(MultimediaView view) {
        this.view = view;
        disposables = new CompositeDisposable();
        // The view gets the presenter before any service exists, so it can call in at once and
        // receives default answers until attachService runs.
        this.view.attachView(this);
    }

    private void pauseService() {
        if (mediaService != null)
            mediaService.pausePlayback();
    }

    private void stopService() {
        if (mediaService != null)
            mediaService.finishPlayback(true);
    }

    private void clearPending() {
    }

    @Override
    public void pauseAndLoad() {
        if (mediaService != null)
            mediaService.pauseAndLoad();
    }

    @Override
    public void clearDisposables() {
        disposables.clear();
    }

    @Override
    public int getBufferPosition() {
        // Reports 0 while no service is attached.
        if (mediaService != null)
            return mediaService.getBufferPosition();
        else
            return 0;
    }

    /**
     * One instance is added in bindService and removed in unbindService; reusing the same object
     * is what lets removePlaybackListener find it.
     */
    private PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onPrepared() {
            // Forwarded only while a service is attached; the book and course come from
            // MultimediaService's static state, not from the callback.
            if (mediaService != null) {
                Book book = MultimediaService.getCurrentBook();
                Course course = MultimediaService.getCourseInfo();
                view.onPrepared(book, course);
            }
        }

        @Override
        public void onBufferProgress(int percent) {
            view.onBufferProgress(percent);
        }

        @Override
        public void onVideoSize(int width, int height) {
            view.onVideoSize(width, height);
        }

        @Override
        public void onError(boolean playWhenReady) {
            view.onError(playWhenReady);
        }

        @Override
        public void onLessonChanged(MediaItem2 tag) {
            view.onLessonChanged(tag);
        }

        @Override
        public void onSubtitleLoaded(Subtitle subtitle, MediaItem2 mediaItem) {
            view.onSubtitleLoaded(subtitle, mediaItem);
        }

        @Override
        public void onLoadingStart() {
            view.onLoadingStart();
        }

        @Override
        public void onPlay() {
            view.onPlay();
        }

        @Override
        public void onAutoNext() {
            view.onAutoNext();
        }

        @Override
        public void onBookNotDownloaded() {
            view.onBookNotDownloaded();
        }

        @Override
        public void onSubtitleCleared() {
            view.onSubtitleCleared();
        }

        @Override
        public void onPause() {
            view.onPlaybackPaused();
        }

        @Override
        public void onLoadingEnd() {
            view.onLoadingEnd();
        }

        @Override
        public void onLastLesson() {
            view.onLastLesson();
        }

        @Override
        public void onDownloadComplete(int duration) {
            view.onDownloadComplete(duration);
        }

        @Override
        public void onCurrentDownloadProgress(int position) {
            view.onCurrentDownloadProgress(position);
        }

        @Override
        public void onProgress(int progress) {
            view.onProgress(progress);
        }

        @Override
        public void onSubtitleAvailable() {
            view.onSubtitleAvailable();
        }

        @Override
        public void onSubtitleUnavailable() {
            view.onSubtitleUnavailable();
        }

        @Override
        public void onTokenAudioLoading() {
            view.onTokenAudioLoading();
        }

        @Override
        public void onSubtitleDataCleared() {
            view.onSubtitleDataCleared();
        }

        @Override
        public void onLessonProgress(int repeatMode) {
            view.onLessonProgress(repeatMode);
        }

        @Override
        public void onReset() {
        }

        @Override
        public void onVideoLessonStart() {
            view.onVideoLessonStart();
        }

        @Override
        public void onPrepareStart() {
            view.onPrepareStart();
        }

        @Override
        public void onDownloadStarted(int trackIndex) {
            view.onDownloadStarted(trackIndex);
        }

        @Override
        public void onDownloadStateUpdated(int trackIndex) {
            view.onDownloadStateUpdated(trackIndex);
        }

        @Override
        public void onSubtitlePosition(Integer volume) {
            view.onSubtitlePosition(volume);
        }

        @Override
        public void onSubtitleItem(SubtitleItem subtitleItem) {
            view.onSubtitleItem(subtitleItem);
        }

        @Override
        public void onDownloadStopped(int audioSessionId) {
            view.onDownloadStopped(audioSessionId);
        }

        @Override
        public void onLessonLocked(MediaItem2 mediaItem) {
            view.onLessonLocked(mediaItem);
        }

        @Override
        public void onCompletion(MediaItem2 mediaItem) {
            view.onCompletion(mediaItem);
        }

        // Here the service asks the view a question instead of notifying it, so the view's answer
        // is returned to the service; hasSurface below works the same way.
        @Override
        public boolean shouldSkipUnavailable() {
            return view.shouldSkipUnavailable();
        }

        @Override
        public boolean hasSurface() {
            return view.hasSurface();
        }

        @Override
        public void onLessonStateChanged(int speed) {
            view.onLessonStateChanged(speed);
        }

        @Override
        public void onCourseUpdated() {
            view.onCourseUpdated();
        }

        @Override
        public void onSubtitleDataAvailable() {
            view.onSubtitleDataAvailable();
        }

        @Override
        public void onSubtitleDataUnavailable() {
            view.onSubtitleDataUnavailable();
        }

        @Override
        public void onFirstLesson() {
            view.onFirstLesson();
        }
    };

    @Override
    public int getCurrentLessonNo() {
        // -1 signals that no service is attached.
        return mediaService != null ? mediaService.getCurrentLessonNo() : -1;
    }

    @Override
    public void refreshLessonInfo() {
        updateLessonInfo();
    }

    @Override
    public MediaItem2 getCurrentLesson() {
        return mediaService == null ? null : mediaService.getCurrentLesson();
    }

    /**
     * Called by attachService after the field is set. Auto-play is turned off before the branch
     * below decides what to play. The method ends with loadCover and updateLessonInfo, which both
     * read mediaService and would do nothing if it were still null.
     */
    private void bindService(MultimediaService service) {
        service.addPlaybackListener(playbackListener);
        service.setAutoPlay(false);
        // Only the destroyed branch sends onCourseUpdated; the other branch just calls
        // togglePlayPause.
        if (!service.isDestroyed()) {
            service.togglePlayPause();
        } else {
            // When the service reports destroyed, the code moves to the next lesson only if the
            // current lesson is playing, subtitles are on and auto-play is off. In every other
            // case it plays or resumes. The view then gets onCourseUpdated.
            if (service.hasCurrentLesson() && service.isSubtitleEnabled() && !service.isAutoPlay()) {
                service.playNextLesson();
            } else {
                service.resumePlayback();
            }
            view.onCourseUpdated();
        }
        view.onServiceConnected();
        loadCover();
        updateLessonInfo();
    }

    @Override
    public void loadCover() {
        // The course comes from static service state, but an attached service is still required,
        // and it is also passed to the image loader. A null or empty cover URL shows the default
        // cover. Otherwise the image is cached under a key built from the file name plus the
        // .course suffix and stored at the course's cover file path.
        if (mediaService != null) {
            Course course = MultimediaService.getCourseInfo();
            if (course != null) {
                if (TextUtils.isEmpty(course.coverUrl)) {
                    view.showDefaultCover();
                } else {
                    // If setting up the request throws, the trace is printed and the view keeps
                    // its current cover, as neither setCover nor showDefaultCover is called.
                    try {
                        String fileName = FileNameUtils.getFileName(course.coverUrl);
                        ImageLoader2.loadImage(fileName, CacheKeyUtil.getKey(fileName + ".course"),
                                FilePaths.getCoverFile(course.id, course.coverUrl).getAbsolutePath(),
                                true, mediaService, 3, 2, new ImageLoader2.ImageLoadListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onLoaded(Bitmap bitmap) {
                                        if (view != null) {
                                            view.setCover(bitmap);
                                        }
                                    }

                                    @Override
                                    public void onFailed() {
                                        // A failed load ends in the same default cover that an
                                        // empty URL gives.
                                        if (view != null) {
                                            view.showDefaultCover();
                                        }
                                    }

                                    @Override
                                    public void onBackgroundLoaded(Bitmap bitmap) {
                                        if (view != null) {
                                            view.setCoverBackground(bitmap);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void releaseService() {
        // The call is static, yet it is made only while a service is attached.
        if (mediaService != null)
            MultimediaService.stopAndNotify();
    }

    @Override
    public void updateLessonInfo() {
        // Needs both a current lesson and course info; if either is missing, the labels stay as
        // they were.
        MediaItem2 mediaItem2 = getCurrentLesson();
        if (mediaItem2 != null) {
            Course course = MultimediaService.getCourseInfo();
            if (course == null)
                return;
            // nextName is null when the service reports no next lesson, and showLessonInfo
            // receives it as null.
            MediaItem2 next = mediaService == null ? null : mediaService.getNextLesson();
            String nextName = next != null ? next.name : null;
            view.showLessonInfo(course.title, mediaItem2.name, nextName);
        }
    }

    @Override
    public void togglePlayPause() {
        if (mediaService != null)
            mediaService.togglePlayPause();
    }

    @Override
    public int getBookCount() {
        Book book = MultimediaService.getCurrentBook();
        // Books that aren't courses report 0 items.
        return book != null && book.isCourse() ? book.getCount() : 0;
    }

    @Override
    public int getCurrentLessonId() {
        return mediaService != null ? mediaService.getCurrentLessonId() : -1;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaService != null) {
            mediaService.setSurface(surface);
        } else {
            // With no service yet, the surface is retried once after one second. If the service
            // still isn't attached then, the surface is dropped and no further retry happens.
            // Timer errors are ignored, and clearDisposables cancels a pending retry.
            disposables.add(Flowable.timer(1, TimeUnit.SECONDS).subscribe((io.reactivex.functions.Consumer<Long>)
                    aLong -> {
                        if (mediaService != null)
                            mediaService.setSurface(surface);
                    }, throwable -> {
                    }));
        }
    }

    /**
     * Doesn't touch the service; it only notifies the view and refreshes the labels.
     * playNextIfAvailable, playLessonIfNeeded and playNextOnComplete call it after the service
     * reports a lesson switch.
     */
    @Override
    public void playNextLesson() {
        view.onLessonChanged();
        updateLessonInfo();
    }

    @Override
    public Book getCurrentBook() {
        return MultimediaService.getCurrentBook();
    }

    @Override
    public void pauseResumeFromHeadset() {
        if (mediaService != null)
            mediaService.togglePlayPause();
    }

    @Override
    public void attachService(MultimediaService service) {
        // The field must be set before bindService, since bindService ends with loadCover and
        // updateLessonInfo, which read it; the view is marked connected only after binding.
        this.mediaService = service;
        bindService(service);
        view.setServiceConnected(true);
    }

    @Override
    public boolean isBookReady() {
        Book book = MultimediaService.getCurrentBook();
        return book != null && book.isCourse() && book.isReady();
    }

    @Override
    public void releasePlayer() {
        if (mediaService != null)
            mediaService.clearLesson();
    }

    @Override
    public int getProgress() {
        // Maps the player position onto the seek bar's scale. The service's media duration is
        // used, or the lesson's stored duration while the service reports 0. For example, position
        // 30000, duration 120000 and max 1000 give round(0.25 * 1000) = 250. Without a service,
        // the position and max are 0, so the result is 0.
        MediaItem2 item = getCurrentLesson();
        if (item != null) {
            int duration = mediaService == null ? 0 : mediaService.getMediaDuration();
            if (duration == 0) {
                duration = item.duration;
            }
            int currentPosition = mediaService == null ? 0 : mediaService.getPlayerPosition();
            int bufferPosition = mediaService == null ? 0 : mediaService.getBitmapSeekMax();
            return PlaybackUtils.scaleProgress(currentPosition, duration, bufferPosition);
        } else {
            return 0;
        }
    }

    @Override
    public void sendRecord(MediaRecord mediaRecord, MaterialRecord materialRecord) {
        if (mediaService != null)
            mediaService.seekToRecord(mediaRecord, materialRecord);
    }

    @Override
    public void playNextIfAvailable() {
        // The service's playNextLesson returns whether it moved on, and the view is told only in
        // that case.
        if (mediaService != null && mediaService.playNextLesson()) {
            playNextLesson();
        }
    }

    @Override
    public int seekToProgress(int progress) {
        // The seek is skipped when there is no lesson or service, or while the duration is 0. The
        // current player position is returned in every case, and it is 0 without a service.
        if (getCurrentLesson() != null && mediaService != null) {
            int duration = mediaService.getMediaDuration();
            if (duration != 0) {
                int seekTo = SeekHelper.toPosition(progress, mediaService.getBitmapSeekMax(), duration);
                mediaService.seekTo(seekTo);
            }
        }
        return getPlayerPosition();
    }

    @Override
    public boolean isPreparing() {
        return mediaService != null && mediaService.isPreparing();
    }

    @Override
    public void seekTo(int position) {
        if (mediaService != null)
            mediaService.seekTo(position);
    }

    @Override
    public void playCurrent() {
        if (mediaService != null)
            mediaService.playCurrent();
    }

    @Override
    public void setProgress(int progress) {
        // Inverse of getProgress: round(progress / seekMax * duration). Progress 250, seekMax 1000
        // and duration 120000 give 30000. It calls setPosition rather than seekTo, and does
        // nothing while the duration is 0.
        if (mediaService != null && mediaService.getMediaDuration() != 0) {
            int seekTo = PlaybackUtils.scaleProgress(progress, mediaService.getBitmapSeekMax(), mediaService.getMediaDuration());
            mediaService.setPosition(seekTo);
        }
    }

    @Override
    public void postLessonProgress(int bookId, int pageId) {
        MultimediaService.postLessonProgress(bookId, pageId);
    }

    @Override
    public void playLessonIfNeeded(MediaItem2 mediaItem2) {
        if (getCurrentLesson() != null && mediaService != null) {
            // Switches only when the player isn't playing or a different lesson number is
            // requested, so choosing the lesson that is already playing leaves it running. The
            // view hears of a change only when playLessonAt returns true.
            if (!mediaService.isPlayerPlaying() ||
                    getCurrentLessonNo() != mediaItem2.lessonNo) {
                if (mediaService.playLessonAt(mediaItem2.lessonNo, false)) {
                    playNextLesson();
                }
            }
        }
    }

    @Override
    public void playNextOnComplete() {
        // consumePendingLesson reports whether a queued lesson was taken; if it returns false, the
        // view isn't told of any change.
        if (mediaService != null && mediaService.consumePendingLesson()) {
            playNextLesson();
        }
    }

    @Override
    public void setAutoPlay(boolean play) {
        if (mediaService != null)
            mediaService.setAutoPlay(play);
    }

    @Override
    public boolean isPlayerPlaying() {
        return mediaService != null && mediaService.isPlayerPlaying();
    }

    @Override
    public void onHide() {
        // Marks the view disconnected but keeps the service and listener attached; unbindService
        // does the detaching.
        view.setServiceConnected(false);
        clearPending();
    }

    @Override
    public void onShow() {

    }

    @Override
    public void clearService() {
        if (mediaService != null)
            MultimediaService.clearSession();
    }

    @Override
    public void unbindService() {
        if (mediaService != null) {
            // Removing the listener first stops callbacks from reaching the view; once the field
            // is null, every delegating method returns its default.
            mediaService.removePlaybackListener(playbackListener);
            mediaService = null;
        }
    }

    @Override
    public void togglePlayPause2() {
        if (mediaService != null)
            mediaService.togglePlayPause();
    }

    @Override
    public boolean isCurrentLessonPlaying() {
        return mediaService != null && mediaService.hasCurrentLesson();
    }

    @Override
    public boolean isSkipNext() {
        return mediaService != null && mediaService.getNextLesson() != null;
    }

    @Override
    public void playPrevious() {
        if (mediaService != null)
            mediaService.playPreviousLesson();
    }

    @Override
    public ChapterInfo getCurrentCourseInfo() {
        return MultimediaService.getCurrentUser();
    }

    @Override
    public Course getCourseInfo() {
        return MultimediaService.getCourseInfo();
    }

    @Override
    public void loadBookInfo() {
        // Builds the result on the IO scheduler and delivers it on the main thread. At most one
        // Course is emitted, and completion is signalled even when no query ran.
        disposables.add(Flowable.<Course>create(obs -> {
            Course result = null;
            Book book = getCurrentBook();
            Course course = getCourseInfo();
            if (book != null && course != null) {
                LoadResult loadResult = AccountManager.getInstance().getLoadResult();

                // The connection is opened whenever both book and course exist, even when the load
                // result doesn't match, and the finally block closes the database in every case.
                DbConnection connection = CourseDatabase.getInstance().openConnection();
                try {
                    // A chapter query is possible only when the account's load result names this
                    // same book and the book type isn't 3.
                    if (loadResult != null && loadResult.bookId == book.id) {
                        if (book.bookType != 3) {
                            // query only when an item of type 3 directly follows one of another type
                            for (int i = 0; i < course.mediaItems.size() - 1; i++) {
                                if (course.mediaItems.get(i + 1).type == 3 && course.mediaItems.get(i).type != 3) {
                                    result = BookDatabaseManager.getInstance().queryChapter(connection, course.id, book.chapterId);
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed query is printed and leaves result null, so the stream still
                    // completes normally.
                    e.printStackTrace();
                } finally {
                    CourseDatabase.getInstance().close();
                }
            }
            if (result != null) {
                obs.onNext(result);
            }
            obs.onComplete();
        }, io.reactivex.BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(chapterInfo -> {
            if (chapterInfo != null) {
                MultimediaService.setCourse(chapterInfo);
            }
        }, throwable -> {
        }, () -> {
            // onNext runs before onComplete, so this handler reads the course after setCourse has
            // replaced it, or the existing course when nothing was queried. If the stream errors,
            // onCourseLoaded isn't called.
            Course courseInfo = MultimediaService.getCourseInfo();
            if (courseInfo != null) {
                view.onCourseLoaded(courseInfo);
            }
        }));
    }

    @Override
    public int getPlayerPosition() {
        return mediaService == null ? 0 : mediaService.getPlayerPosition();
    }

    @Override
    public MediaPlayInfo getPlayingLessonInfo() {
        return MultimediaService.getPlayingLessonInfo();
    }

    @Override
    public Subtitle getSubtitle() {
        return mediaService == null ? null : mediaService.getSubtitle();
    }

    @Override
    public int getCurrentPosition() {
        return mediaService != null ? mediaService.getPlayerCurrentPosition() : 0;
    }

    @Override
    public void stopAll() {
        // finishPlayback(true) runs first, then pausePlayback; both are skipped without a service.
        stopService();
        pauseService();
    }

    @Override
    public boolean hasCourse() {
        Book book = MultimediaService.getCurrentBook();
        return book != null && book.isCourse();
    }
}
