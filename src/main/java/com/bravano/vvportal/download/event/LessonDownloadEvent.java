/*
 * An immutable record of one finished lesson download, with two static tests that screens use to
 * decide whether the event concerns what they show.
 */
package com.bravano.vvportal.download.event;

import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.multimedia.model.Course;

/**
 * A lesson's media finished downloading: the book and media, and the course and lesson number.
 */
public class LessonDownloadEvent {
    public final int bookId;
    public final int mediaId;
    public final int courseId;
    public final int lessonNo;

    public LessonDownloadEvent(int bookId, int mediaId, int courseId, int lessonNo) {
        this.bookId = bookId;
        this.mediaId = mediaId;
        this.courseId = courseId;
        this.lessonNo = lessonNo;
    }

    /** Whether the event is about a lesson of this course. */
    public static boolean isCourseLesson(LessonDownloadEvent event, Course course) {
        // A null course gives false; only the course id is compared, so any lesson of the course
        // matches.
        return course != null && event.courseId == course.courseId;
    }

    /** Whether the event is about the book this detail page shows. */
    public static boolean matches(LessonDownloadEvent event, BookDetailData detailData) {
        // False when the detail data or its book is null; it compares bookId, which
        // OfflineController fills with the course id.
        return detailData != null && detailData.book != null && event.bookId == detailData.book.id;
    }
}
