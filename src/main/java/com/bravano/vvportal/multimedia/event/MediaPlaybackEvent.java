/*
 * Immutable message whose five final fields are set once by the constructor and then only read by
 * the subscriber that starts the session. The constructor checks none of them, so null references
 * pass through exactly as the poster gave them.
 */
package com.bravano.vvportal.multimedia.event;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;

/**
 * Asks the media service to start a playback session: the book, its chapter, the course, the play
 * information and the lesson to start with.
 */
public class MediaPlaybackEvent {
    public final Book book;
    public final ChapterInfo user;
    public final Course course;
    public final MediaPlayInfo lessonInfo;
    public final int lessonNo;

    public MediaPlaybackEvent(Book book, ChapterInfo user, Course course, MediaPlayInfo lessonInfo,
            int lessonNo) {
        this.book = book;
        this.user = user;
        this.course = course;
        this.lessonInfo = lessonInfo;
        this.lessonNo = lessonNo;
    }
}
