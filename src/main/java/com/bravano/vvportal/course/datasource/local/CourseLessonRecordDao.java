package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;

/**
 * Where a user last was in a course (table course_lesson_record).
 * No code queries it yet.
 */
@Dao
public interface CourseLessonRecordDao {
}
