package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;

/**
 * Where a user last was in the cards of a lesson (table course_card_record).
 * No code queries it yet.
 */
@Dao
public interface CourseCardRecordDao {
}
