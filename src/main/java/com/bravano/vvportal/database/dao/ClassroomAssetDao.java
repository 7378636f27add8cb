/*
 * Room DAO over two tables: it reads and saves refresh records in course_template_refresh_time and
 * deletes matching rows from rel_user_class_book.
 */
package com.bravano.vvportal.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.classroom.CacheRecord;

/**
 * When the expand templates of a course were last fetched per classroom (table
 * course_template_refresh_time).
 */
@Dao
public interface ClassroomAssetDao {
    @Query("SELECT * FROM course_template_refresh_time WHERE bookId = :bookId AND classroomId = :classroomId")
    CacheRecord findRecord(int bookId, int classroomId);

    /**
     * With REPLACE, a row clashing on a key or unique constraint is replaced instead of raising an
     * error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CacheRecord record);

    /** Drops the user's classroom choice for a book whose local data is deleted. */
    @Query("DELETE FROM rel_user_class_book WHERE userId = :userId AND bookId = :bookId AND bookCompanyId = :companyId")
    void deleteAsset(int userId, int bookId, int companyId);
}
