/*
 * Declares the Room contract for lesson_click rows: single inserts, a full read ordered by _id,
 * and a delete of every row.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.ViewContentRecord;
import java.util.List;

/**
 * Statistic events of table lesson_click (a content item of a lesson opened), handed out by
 * StatisticDatabase.getBookDao().
 */
@Dao
public interface LessonStudyDao {
    /**
     * A constraint conflict aborts the insert with an exception and stores nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ViewContentRecord record);

    /**
     * Rows come back in ascending _id order; an empty table gives an empty list.
     */
    @Query("SELECT * FROM lesson_click ORDER BY _id")
    List<ViewContentRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM lesson_click")
    void deleteAll();
}
