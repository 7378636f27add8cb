/*
 * Saves catalog rows and looks one up by book and user; an insert that conflicts on the table's
 * key overwrites the stored row.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.coursecard.data.entity.CatalogItem;

/**
 * The cached course-card catalog per book and user (table exam_collect).
 */
@Dao
public interface ExamCollectDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CatalogItem item);

    /**
     * Yields null when the user has no row for the book.
     */
    @Query("SELECT * FROM exam_collect WHERE bookId = :bookId AND userId = :userId")
    CatalogItem get(int bookId, int userId);
}
