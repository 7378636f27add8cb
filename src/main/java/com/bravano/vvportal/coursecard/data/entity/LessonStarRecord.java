/*
 * A Room entity whose five-part key allows one star count for each combination of book, user,
 * exam, lib and lesson.
 */
package com.bravano.vvportal.coursecard.data.entity;

import androidx.room.Entity;

/**
 * The star state a user gave one lesson of a course exam (table lesson_star).
 */
@Entity(tableName = "lesson_star", primaryKeys = {"bookId", "userId", "examId", "libId", "lessonId"})
public class LessonStarRecord {

    public int bookId;
    public int userId;
    public int examId;
    public int libId;
    public int lessonId;
    public int starCount;

    // The no-argument constructor lets Room create the object and fill the public fields. The
    // other constructor sets every column at once.
    public LessonStarRecord() {
    }

    public LessonStarRecord(int bookId, int userId, int examId, int libId, int lessonId, int starCount) {
        this.bookId = bookId;
        this.userId = userId;
        this.examId = examId;
        this.libId = libId;
        this.lessonId = lessonId;
        this.starCount = starCount;
    }
}
