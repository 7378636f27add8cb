/*
 * Room entity keyed on both bookId and classroomId, so each course keeps one refresh time per
 * classroom. updateTime is stored in the column named time.
 */
package com.bravano.vvportal.classroom;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * When the expand templates of a course in a classroom were last fetched (table
 * course_template_refresh_time).
 */
@Entity(tableName = "course_template_refresh_time", primaryKeys = {"bookId", "classroomId"})
public class CacheRecord {

    public int bookId;
    public int classroomId;
    @ColumnInfo(name = "time")
    public long updateTime;
}
