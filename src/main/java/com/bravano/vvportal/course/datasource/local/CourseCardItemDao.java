package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;

/**
 * Cards of the course-card libraries (table course_card_item).
 * No code queries it yet.
 */
@Dao
public interface CourseCardItemDao {
}
