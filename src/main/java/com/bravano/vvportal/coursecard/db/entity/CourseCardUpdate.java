/*
 * A Room entity with one row for each combination of user, book and api id.
 */
package com.bravano.vvportal.coursecard.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * When a course-card api was last fetched for a book and user (table course_api_time); the
 * cached card is refreshed when this is old.
 */
@Entity(tableName = "course_api_time", primaryKeys = {"userId", "bookId", "apiId"})
public class CourseCardUpdate {

    public int apiId;
    // Stored under the column reqTime, so queries against the table must use that name.
    @ColumnInfo(name = "reqTime")
    public long updateTime;
    public int userId;
    public int bookId;

    public CourseCardUpdate() {
    }

    public CourseCardUpdate(int apiId, long updateTime, int userId, int bookId) {
        this.apiId = apiId;
        this.updateTime = updateTime;
        this.userId = userId;
        this.bookId = bookId;
    }
}
