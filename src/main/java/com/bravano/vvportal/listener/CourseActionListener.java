/*
 * Each action hands over the lesson itself. Only the lesson tap also passes the course, the locked
 * tap says whether buying is possible, and showPlayer and the trial tap take nothing.
 */
package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem2;

/**
 * Receives the actions of a lesson row: locked or trial taps, playing, and downloading a lesson.
 */
public interface CourseActionListener {

    void onLockedLessonClick(boolean canBuy, MediaItem2 lesson);

    void onTrialLockedClick();

    void onCourseLessonClick(Book course, MediaItem2 lesson);

    void playLesson(MediaItem2 lesson);

    void showPlayer();

    void pauseDownload(MediaItem2 lesson);

    void startDownload(MediaItem2 lesson);
}
