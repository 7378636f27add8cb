/*
 * Gathers stateless playback helpers: time labels through PlaybackUtils, integer scaling between
 * seek-bar and millisecond ranges, adding and finding the video tool bar by one fixed fragment
 * tag, saving lesson progress through BookManager, and keeping the download fields of MediaItem2
 * lessons in step with a DetailAdapter. The download updates find a lesson by its number in
 * book.lessons and redraw only its row, and only while the adapter still shows that same object at
 * the lesson's position. TAG_VIDEO_TOOLBAR ties addVideoFragment to findVideoFragment, so a tool
 * bar added under any other tag is not found.
 */
package com.bravano.vvportal.bookopen;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.adapter.special.DetailAdapter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.PlaybackUtils;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;

import java.util.List;

/**
 * Playback helpers shared by the players and the lesson lists: time labels, conversions between seek-bar values
 * and media positions, the saved lesson progress and the download marks of the lessons of a special column.
 */
public class DurationFormatter {
    /** Tag of the video tool bar in the PDF video screen. */
    private static final String TAG_VIDEO_TOOLBAR = "frag_video_toolbar";

    /** Shows a time given in whole seconds as mm:ss. */
    public static void setTime(TextView view, int secs) {
        PlaybackUtils.setTimeText(view, secs);
    }

    /** Shows a lesson length given in milliseconds as mm:ss; an unknown length (0) shows nothing. */
    public static void setDuration(TextView view, int durationMs) {
        if (view == null) {
            return;
        }
        // Example: 125000 ms becomes 125 s for the mm:ss label; a negative length also shows
        // nothing.
        view.setText(durationMs > 0 ? PlaybackUtils.formatMinutesSeconds(durationMs / 1000) : "");
    }

    /** Maps a value of the range 0..from onto the range 0..to. The product is taken in long to avoid overflow. */
    public static int scale(int value, int from, int to) {
        // An empty source range gives 0 instead of dividing by zero.
        if (from == 0) {
            return 0;
        }
        // Example: value 500 of 1000 onto 7200000 needs 3600000000 in the product, beyond int; in
        // long the result is 3600000. The division truncates toward zero.
        return (int) ((long) value * to / from);
    }

    /** The media position (ms) of a seek-bar value. */
    public static int calculatePosition(int progress, int seekMax, int durationMs) {
        // Example: progress 250 of seekMax 1000 on a 240000 ms lesson gives position 60000.
        return scale(progress, seekMax, durationMs);
    }

    /** The time in whole seconds of a seek-bar value, for the time label while the user drags. */
    public static int progressToTime(int progress, int seekMax, int durationMs) {
        // With the same numbers the label shows 60 seconds.
        return scale(progress, seekMax, durationMs) / 1000;
    }

    public static VideoToolbarFragment findVideoFragment(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(TAG_VIDEO_TOOLBAR);
        // Null both when nothing carries the tag and when another fragment type does.
        return f instanceof VideoToolbarFragment ? (VideoToolbarFragment) f : null;
    }

    /** Puts the tool bar over the video area and commits; the caller's transaction holds nothing else. */
    public static void addVideoFragment(FragmentTransaction transaction, VideoToolbarFragment fragment) {
        transaction.add(R.id.pdf_video, fragment, TAG_VIDEO_TOOLBAR);
        // commitAllowingStateLoss lets this run after the activity saved its state, at the cost
        // that the add may be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Stores how far a lesson was played (0..1 of its length; 1 when completed) as the reading record of its
     * lesson, which the lesson lists show and the course resumes from.
     */
    public static void saveLessonProgress(int lastPosition, Book book, MediaItem2 lesson, Course course,
                                          boolean completed) {
        // Without a book or a lesson nothing is stored and the lesson's progress is left
        // unchanged.
        if (book == null || lesson == null) {
            return;
        }
        float progress;
        if (completed) {
            progress = 1f;
        } else {
            // Example: position 30000 of a 120000 ms lesson gives 0.25; a position past the end is
            // clamped to 1, and an unknown length of 0 gives 0.
            progress = lesson.duration > 0 ? Math.min(1f, (float) lastPosition / lesson.duration) : 0f;
        }
        // The lesson object is updated too, so lists holding it show the new progress without
        // reloading.
        lesson.progress = progress;
        // A course's id takes precedence, so course lessons are recorded under the course rather
        // than the book.
        int bookId = course != null ? course.id : book.id;
        BookManager.getInstance().saveReadingProgress(bookId, lesson.lessonId, progress, book.bookType,
                book.isClassroomGroup(), lesson.title, book.updateTime);
    }

    /** Sets the download state of the lesson with that number and redraws its row. */
    public static void updateDownloadState(int lessonNo, int state, Book book, DetailAdapter adapter) {
        MediaItem2 lesson = findLesson(book, lessonNo);
        if (lesson != null) {
            lesson.downloadState = state;
            notifyLesson(adapter, lesson);
        }
    }

    /** Sets the download progress (percent) of the lesson with that number and redraws its row. */
    public static void updateDownloadProgress(int lessonNo, int progress, Book book, DetailAdapter adapter) {
        MediaItem2 lesson = findLesson(book, lessonNo);
        if (lesson != null) {
            lesson.downloadProgress = progress;
            // Any progress below 100 marks the lesson as running; at 100 the state is left alone,
            // and the done state comes from updateDownloadState or refreshDownloadStates.
            if (progress < 100 && lesson.downloadState != MediaItem2.DOWNLOAD_RUNNING) {
                lesson.downloadState = MediaItem2.DOWNLOAD_RUNNING;
            }
            notifyLesson(adapter, lesson);
        }
    }

    /**
     * After the whole book was downloaded (true) or its download ended otherwise (false), every lesson takes
     * that state, since the lessons are files of the book.
     */
    public static void refreshDownloadStates(List<MediaItem2> lessons, DetailAdapter adapter, boolean downloaded) {
        if (lessons == null) {
            return;
        }
        for (MediaItem2 lesson : lessons) {
            // An ended download resets both state and progress to 0 for every lesson.
            lesson.downloadState = downloaded ? MediaItem2.DOWNLOAD_DONE : 0;
            lesson.downloadProgress = downloaded ? 100 : 0;
        }
        if (adapter != null) {
            // The whole list is redrawn because every row changed.
            adapter.notifyDataSetChanged();
        }
    }

    private static MediaItem2 findLesson(Book book, int lessonNo) {
        if (book == null || book.lessons == null) {
            return null;
        }
        for (MediaItem2 lesson : book.lessons) {
            // The first lesson with that number wins if numbers repeat.
            if (lesson.lessonNo == lessonNo) {
                return lesson;
            }
        }
        return null;
    }

    /** The row of a lesson is its adapter position, which the adapter writes into lesson.position. */
    private static void notifyLesson(DetailAdapter adapter, MediaItem2 lesson) {
        if (adapter == null) {
            return;
        }
        List<MediaItem2> shown = adapter.getData();
        // A stale or unset position, or a row now showing another object, is not redrawn.
        if (shown != null && lesson.position >= 0 && lesson.position < shown.size()
                && shown.get(lesson.position) == lesson) {
            adapter.notifyItemChanged(lesson.position);
        }
    }
}
