/*
 * Holds the per-session state a media player needs beyond the course tree. fill copies the book
 * id, the book type and the course's trial count in, and update does the same and then marks the
 * info dirty so the session record is written again. isFreeLesson combines trialLimited with
 * trialCount to gate lessons. The other fields are set and read directly by callers.
 */
package com.bravano.vvportal.multimedia.model;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;

/**
 * What a media playback session needs besides the course: the book and user, the saved records to
 * resume from, the record of the session (and whether it must still be written), and whether the
 * user is limited to the course's trial lessons.
 */
public class MediaPlayInfo {
    public int bookId;
    public int bookType;
    public int userId;
    /** Lessons up to this number can be played on trial. */
    public int trialCount;
    /** Whether only the trial lessons may be played. */
    public boolean trialLimited;
    /** The saved record the session resumes from, or null. */
    public MediaRecord mediaRecord;
    /** The record compared when another device reports a newer position. */
    public MediaRecord record;
    public MaterialRecord materialRecord;
    public MediaItem2 lastItem;
    /** Id of the study statistic the session continues. */
    public int statId;
    /** The session starts a new record. */
    public boolean newRecord;
    /** The record changed and must be written. */
    public boolean dirty;

    /** Copies what the session needs of the book and course into info. */
    public static void fill(Book book, Course course, MediaPlayInfo info) {
        // fill leaves userId, trialLimited and the record fields untouched. Only these three
        // values come from the book and course.
        info.bookId = book.bookId;
        info.bookType = book.bookType;
        // With no course the trial count is 0, so when trialLimited is set, only lesson numbers of
        // 0 or below pass isFreeLesson.
        info.trialCount = course != null ? course.trialCount : 0;
    }

    /** Refreshes info after the book, the course or the trial limit changed, so it is recorded again. */
    public static void update(Book book, Course course, MediaPlayInfo info) {
        fill(book, course, info);
        // Set after fill so the record is written even when the copied values did not change.
        info.dirty = true;
    }

    /** Whether the lesson may be played without buying it: any lesson unless only trial lessons may be. */
    public boolean isFreeLesson(int lessonNo) {
        // Example: trialLimited set and trialCount 3 make lesson 3 free and lesson 4 not. With
        // trialLimited clear, every lesson is free.
        return !trialLimited || lessonNo <= trialCount;
    }
}
