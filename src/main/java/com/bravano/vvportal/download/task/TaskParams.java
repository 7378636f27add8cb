/*
 * Collects a book, course, media item and a start and end position for one task. All fields are
 * public and mutable; items is never set here, so it stays null until assigned.
 */
package com.bravano.vvportal.download.task;

import java.util.List;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ClassroomInfo;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;

public class TaskParams {

    public int classroomId;
    public Course mediaSource;
    public MediaItem mediaTarget;
    public Book book;
    public int startPos;
    public int endPos;
    public List<ClassroomInfo> items;


    /**
     * Delegates with isSupport false and priority -1, so classroomId becomes -1.
     */
    public TaskParams(Book book, Course mediaSource, MediaItem mediaTarget, int type, int startPos, int endPos) {
        this(book, mediaSource, mediaTarget, type, startPos, endPos, false, -1);
    }

    /**
     * The priority argument is stored as classroomId. The type and isSupport arguments are not
     * stored.
     */
    public TaskParams(Book book, Course mediaSource, MediaItem mediaTarget, int type, int startPos, int endPos, boolean isSupport, int priority) {
        this.classroomId = priority;
        this.book = book;
        this.mediaSource = mediaSource;
        this.mediaTarget = mediaTarget;
        this.startPos = startPos;
        this.endPos = endPos;
    }
}
