/*
 * Static helpers for the player: converting between playback positions and a progress scale,
 * formatting times as text (optionally writing it into a TextView), and linear lookups of items in
 * a course's lists by chapterId, pageId, flag, type, lessonNo or index. The lookups return the
 * first match and report a miss as -1 or null. The class keeps no state.
 */
package com.bravano.vvportal.multimedia;

import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.multimedia.MultimediaCircleIndicator;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaItem2;

import java.util.ArrayList;
import java.util.List;

public class PlaybackUtils {

    /**
     * Computes round(current / duration * max) in float and is used both ways: position to
     * progress (30000, 120000, 1000 gives 250) and progress to position (250, 1000, 120000 gives
     * 30000). A zero duration makes the float result NaN or infinite, which Math.round maps to 0
     * or an integer limit.
     */
    public static int scaleProgress(int current, int duration, int max) {
        return Math.round(current * 1.0f / duration * max);
    }

    /**
     * Linear scan that returns the first index whose chapterId matches, or -1 for a null list or
     * no match.
     */
    public static int indexOfChapterPage(ArrayList<MediaItem> pageList, int chapterId) {
        if (pageList != null) {
            int count = pageList.size();
            for (int i = 0; i < count; ++i) {
                if (pageList.get(i).chapterId == chapterId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same scan as indexOfChapterPage, matching on pageId.
     */
    public static int indexOfPageId(List<MediaItem2> mediaItem2List, int pageId) {
        if (mediaItem2List != null) {
            int count = mediaItem2List.size();
            for (int i = 0; i < count; ++i) {
                if (mediaItem2List.get(i).pageId == pageId) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static MediaItem2 currentPage(Course course) {
        if (course != null) {
            try {
                // Any failure here, such as currentIndex lying outside the list, is printed and
                // turned into null.
                return course.mediaItems.get(course.currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static MediaItem2 findPageByFlag(Course course, int flag) {
        if (course != null) {
            for (MediaItem2 item2 : course.mediaItems) {
                if (item2.flag == flag) {
                    return item2;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first item at or after startIndex whose type equals groupId. A startIndex at or
     * past the end returns null without scanning; a negative one makes get throw, which is caught
     * and also gives null.
     */
    public static MediaItem2 findPageFromIndex(Course course, int startIndex, int groupId) {
        if (course != null) {
            try {
                int pageCount = course.mediaItems.size();
                if (pageCount > startIndex) {
                    for (int i = startIndex; i < pageCount; ++i) {
                        MediaItem2 item2 = course.mediaItems.get(i);
                        if (item2.type == groupId) {
                            return item2;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Pads to two digits but doesn't roll minutes into hours: 125 gives 02:05 and 3725 gives
     * 62:05.
     */
    public static String formatMinutesSeconds(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String minsText = minutes < 10 ? "0" + minutes : "" + minutes;
        String secsText = seconds < 10 ? "0" + seconds : "" + seconds;
        return minsText + ":" + secsText;
    }

    /**
     * Treats duration as seconds and joins only the non-zero hour, minute and second parts with
     * their localized unit strings. 3725 gives 1, 2 and 5 with units, 60 gives only the minute
     * part, and 0 gives an empty string.
     */
    public static String formatDuration(long duration, BaseApplication appContext) {
        long hours = duration / 3600;
        long mins = (duration % 3600) / 60;
        long secs = ((duration % 3600) % 60) % 60;
        return (hours > 0 ? hours + appContext.getString(R.string.hour) : "") +
                (mins > 0 ? mins + appContext.getString(R.string.min) : "") +
                (secs > 0 ? secs + appContext.getString(R.string.sec) : "");
    }

    public static String showTime(TextView tvTime, int progress) {
        // Treats progress as milliseconds and rounds to whole seconds: 61500 becomes 61.5, rounds
        // to 62 and shows as 01:02.
        float progressSeconds = 1.0f * progress / 1000;
        String timeStr = setTimeText(tvTime, Math.round(progressSeconds));
        return timeStr;
    }

    public static void updateIndicator(int index, MultimediaCircleIndicator mediaCircleIndicator) {
        if (mediaCircleIndicator != null) {
            // Index 0 selects the first indicator; any other index, including negatives, selects
            // the second.
            if (index == 0) {
                mediaCircleIndicator.selectFirst();
            } else {
                mediaCircleIndicator.selectSecond();
            }
        }
    }

    public static void showRemainingTime(TextView tvRemainTime, int duration, int progress) {
        int videoMins = duration / 60;
        int videoSecs = duration % 60;
        int currentMins = progress / 60;
        int currentSecs = progress % 60;
        String minsText, secsText;
        // Borrows a minute when the seconds would go negative. Duration 125 and progress 70 become
        // 1:65 minus 1:10, shown as -00:55. Only the minutes are clamped at 0, so a progress past
        // the duration can still show a non-zero seconds part.
        if (videoSecs - currentSecs < 0) {
            videoMins -= 1;
            videoSecs += 60;
        }
        int remainSecs = videoSecs - currentSecs;
        int remainMins = videoMins - currentMins;
        if (remainMins < 0) remainMins = 0;
        minsText = remainMins < 10 ? "0" + remainMins : "" + remainMins;
        secsText = remainSecs < 10 ? "0" + remainSecs : "" + remainSecs;
        if (tvRemainTime != null)
            tvRemainTime.setText("-" + minsText + ":" + secsText);
    }

    /**
     * Unlike currentPage, an index outside the list returns null without printing a trace.
     */
    public static MediaItem2 getPageAt(Course course, int flagIndex) {
        if (course != null) {
            try {
                return course.mediaItems.get(flagIndex);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * The text is returned even when view is null, so callers can format without a TextView.
     */
    public static String setTimeText(TextView view, int totalSeconds) {
        String minutesAndSeconds = PlaybackUtils.formatMinutesSeconds(totalSeconds);
        if (view != null) {
            view.setText(minutesAndSeconds);
        }
        return minutesAndSeconds;
    }

    /**
     * Matches on pageId, not on list position; a null course gives null.
     */
    public static MediaItem2 findPageByIndex(Course course, int pageIndex) {
        return course != null ? findPageByIndexValue(course.mediaItems, pageIndex) : null;
    }

    /**
     * Unlike the Course overload, this one expects a non-null list.
     */
    public static MediaItem2 findPageByFlag(List<MediaItem2> mediaItem2List, int flag) {
        for (MediaItem2 mediaItem2 : mediaItem2List) {
            if (mediaItem2.flag == flag) {
                return mediaItem2;
            }
        }
        return null;
    }

    /**
     * Returns the first item whose pageId equals pageIndex, or null.
     */
    public static MediaItem2 findPageByIndexValue(List<MediaItem2> mediaItem2List, int pageIndex) {
        for (MediaItem2 mediaItem2 : mediaItem2List) {
            if (mediaItem2.pageId == pageIndex) {
                return mediaItem2;
            }
        }
        return null;
    }

    /**
     * Maps a pageId to its lessonNo, and findPageIdByLessonNo below does the reverse; both return
     * -1 for a null list or no match.
     */
    public static int findLessonNoByPageId(List<MediaItem2> mediaItem2List, int pageIndex) {
        if (mediaItem2List != null) {
            for (MediaItem2 mediaItem2 : mediaItem2List) {
                if (mediaItem2.pageId == pageIndex) {
                    return mediaItem2.lessonNo;
                }
            }
        }
        return -1;
    }

    public static int findPageIdByLessonNo(List<MediaItem2> mediaItem2List, int lessonNo) {
        if (mediaItem2List != null) {
            for (MediaItem2 mediaItem2 : mediaItem2List) {
                if (mediaItem2.lessonNo == lessonNo) {
                    return mediaItem2.pageId;
                }
            }
        }
        return -1;
    }
}
