package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;

/**
 * Card groups of the course-card libraries (table course_card_group).
 * No code queries it yet.
 */
@Dao
public interface CourseCardGroupDao {
}
