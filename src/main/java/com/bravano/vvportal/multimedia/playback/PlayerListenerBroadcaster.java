/*
 * Delivers each PlaybackListener event to every listener in a set, with one static method per
 * callback, so the caller keeps the set and calls the matching notify method instead of looping.
 * Delivery is synchronous on the caller's thread and follows the set's own iteration order. A
 * listener that throws stops the loop, and later listeners miss that event. The set must not
 * change during a call, even from inside a listener, because a fail-fast set such as HashSet would
 * throw ConcurrentModificationException.
 */
package com.bravano.vvportal.multimedia.playback;

import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;

import java.util.Set;

/**
 * Package-private and stateless. Every method works only on the set it is given.
 */
class PlayerListenerBroadcaster {
    /**
     * Stops at the first listener that returns true, so later listeners are not asked. An empty
     * set gives false.
     */
    static boolean hasSurface(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            if (listener.hasSurface()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same any-of rule as hasSurface. An empty set, or one where no listener asks to skip, gives
     * false.
     */
    static boolean shouldSkipUnavailable(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            if (listener.shouldSkipUnavailable()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Passes no argument. Each listener decides for itself what subtitle availability means for
     * it.
     */
    static void notifySubtitleAvailable(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleAvailable();
        }
    }

    /**
     * lessonNo is passed unchanged, with no range check, to every listener.
     */
    static void notifyDownloadStopped(Set<PlaybackListener> listeners, int lessonNo) {
        for (PlaybackListener listener : listeners) {
            listener.onDownloadStopped(lessonNo);
        }
    }

    /**
     * percent is forwarded as given. Nothing here clamps it to 0 to 100.
     */
    static void notifyBufferProgress(Set<PlaybackListener> listeners, int percent) {
        for (PlaybackListener listener : listeners) {
            listener.onBufferProgress(percent);
        }
    }

    static void notifyLoadingStart(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onLoadingStart();
        }
    }

    static void notifyAutoNext(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onAutoNext();
        }
    }

    static void notifySubtitleUnavailable(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleUnavailable();
        }
    }

    /**
     * Same pattern as notifyDownloadStopped: the lesson number reaches every listener in set
     * order.
     */
    static void notifyDownloadComplete(Set<PlaybackListener> listeners, int lessonNo) {
        for (PlaybackListener listener : listeners) {
            listener.onDownloadComplete(lessonNo);
        }
    }

    static void notifySubtitleDataCleared(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleDataCleared();
        }
    }

    static void notifyCourseUpdated(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onCourseUpdated();
        }
    }

    static void notifySubtitleCleared(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleCleared();
        }
    }

    static void notifyLastLesson(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onLastLesson();
        }
    }

    /**
     * The flag is passed straight through, so listeners get both the true and the false case.
     */
    static void notifyError(Set<PlaybackListener> listeners, boolean error) {
        for (PlaybackListener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * The lesson object is shared by every listener and not copied, so one listener's changes are
     * visible to the listeners after it.
     */
    static void notifyLessonLocked(Set<PlaybackListener> listeners, MediaItem2 lesson) {
        for (PlaybackListener listener : listeners) {
            listener.onLessonLocked(lesson);
        }
    }

    static void notifyLessonChanged(Set<PlaybackListener> listeners, MediaItem2 lesson) {
        for (PlaybackListener listener : listeners) {
            listener.onLessonChanged(lesson);
        }
    }

    static void notifyCompletion(Set<PlaybackListener> listeners, MediaItem2 lesson) {
        for (PlaybackListener listener : listeners) {
            listener.onCompletion(lesson);
        }
    }

    static void notifyBookNotDownloaded(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onBookNotDownloaded();
        }
    }

    static void notifyPause(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onPause();
        }
    }

    /**
     * The subtitle and its lesson travel together, so a listener can tell which lesson the
     * subtitle belongs to.
     */
    static void notifySubtitleLoaded(Set<PlaybackListener> listeners, Subtitle subtitle, MediaItem2 lesson) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleLoaded(subtitle, lesson);
        }
    }

    /**
     * progress is forwarded unchanged. It is a separate event from notifyCurrentDownloadProgress
     * and notifyBufferProgress, and listeners must not mix them up.
     */
    static void notifyProgress(Set<PlaybackListener> listeners, int progress) {
        for (PlaybackListener listener : listeners) {
            listener.onProgress(progress);
        }
    }

    static void notifyPrepared(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onPrepared();
        }
    }

    static void notifyPrepareStart(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onPrepareStart();
        }
    }

    static void notifyVideoLessonStart(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onVideoLessonStart();
        }
    }

    static void notifySubtitleDataAvailable(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleDataAvailable();
        }
    }

    static void notifySubtitleDataUnavailable(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleDataUnavailable();
        }
    }

    /**
     * Sends onLessonProgress, which carries a lesson number, not a percentage.
     */
    static void notifyLessonProgress(Set<PlaybackListener> listeners, int lessonNo) {
        for (PlaybackListener listener : listeners) {
            listener.onLessonProgress(lessonNo);
        }
    }

    static void notifyFirstLesson(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onFirstLesson();
        }
    }

    static void notifyLoadingEnd(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onLoadingEnd();
        }
    }

    /**
     * The progress value is forwarded as given, with no scaling.
     */
    static void notifyCurrentDownloadProgress(Set<PlaybackListener> listeners, int progress) {
        for (PlaybackListener listener : listeners) {
            listener.onCurrentDownloadProgress(progress);
        }
    }

    static void notifyTokenAudioLoading(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onTokenAudioLoading();
        }
    }

    static void notifyLessonStateChanged(Set<PlaybackListener> listeners, int lessonNo) {
        for (PlaybackListener listener : listeners) {
            listener.onLessonStateChanged(lessonNo);
        }
    }

    static void notifyPlay(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onPlay();
        }
    }

    /**
     * A single subtitle item goes to each listener as the same object.
     */
    static void notifySubtitleItem(Set<PlaybackListener> listeners, SubtitleItem subtitleItem) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitleItem(subtitleItem);
        }
    }

    static void notifyReset(Set<PlaybackListener> listeners) {
        for (PlaybackListener listener : listeners) {
            listener.onReset();
        }
    }

    static void notifyDownloadStateUpdated(Set<PlaybackListener> listeners, int lessonNo) {
        for (PlaybackListener listener : listeners) {
            listener.onDownloadStateUpdated(lessonNo);
        }
    }

    static void notifyDownloadStarted(Set<PlaybackListener> listeners, int lessonNo) {
        for (PlaybackListener listener : listeners) {
            listener.onDownloadStarted(lessonNo);
        }
    }

    /**
     * width and height are forwarded in that order, with no check for zero or negative values.
     */
    static void notifyVideoSize(Set<PlaybackListener> listeners, int width, int height) {
        for (PlaybackListener listener : listeners) {
            listener.onVideoSize(width, height);
        }
    }

    /**
     * The boxed Integer is passed as received, so a null position reaches every listener
     * unchanged.
     */
    static void notifySubtitlePosition(Set<PlaybackListener> listeners, Integer position) {
        for (PlaybackListener listener : listeners) {
            listener.onSubtitlePosition(position);
        }
    }
}
