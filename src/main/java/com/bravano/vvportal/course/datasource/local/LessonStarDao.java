/*
 * Writes star records; an insert that conflicts on the table's key replaces the stored record
 * instead of failing.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import com.bravano.vvportal.coursecard.data.entity.LessonStarRecord;

/**
 * Stars that users give the lessons of a course exam (table lesson_star).
 */
@Dao
public interface LessonStarDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LessonStarRecord record);
}
