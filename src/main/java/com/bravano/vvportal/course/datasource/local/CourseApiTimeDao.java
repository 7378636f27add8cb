/*
 * Stores and reads back request-time rows keyed by book, user and api id; an insert whose key
 * conflicts replaces the stored row.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.coursecard.db.entity.CourseCardUpdate;

/**
 * When each course-card api was last fetched per book and user (table course_api_time).
 */
@Dao
public interface CourseApiTimeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CourseCardUpdate update);

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM course_api_time WHERE bookId = :bookId AND userId = :userId AND apiId = :apiId")
    CourseCardUpdate get(int bookId, int userId, int apiId);
}
