package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * Course cards that users collected (table course_card_collect).
 */
@Dao
public interface CourseCardCollectDao {
    /** The number of cards the user collected in the book. */
    @Query("SELECT COUNT(*) FROM course_card_collect WHERE bookId = :bookId AND userId = :userId")
    int getRequestCode(int bookId, int userId);
}
