/*
 * Room access contract for table view_detail: append one row, read every row back in _id order, or
 * empty the table.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.ViewDetailRecord;
import java.util.List;

/**
 * Statistic events of table view_detail (a book or course detail page viewed), handed out by
 * StatisticDatabase.getFeedbackDao().
 */
@Dao
public interface SetTokenDao2 {
    /**
     * ABORT makes a constraint conflict throw, and no row is kept.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ViewDetailRecord record);

    /**
     * Oldest row first by _id, and an empty table gives an empty list.
     */
    @Query("SELECT * FROM view_detail ORDER BY _id")
    List<ViewDetailRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM view_detail")
    void deleteAll();
}
