/*
 * Room access contract for table wake_sleep: insert one row, read all rows in _id order, or delete
 * every row.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.WakeSleepAppRecord;
import java.util.List;

/**
 * Statistic events of table wake_sleep (the app brought to the front or sent to the back), handed
 * out by StatisticDatabase.getPaymentDao().
 */
@Dao
public interface StatisticPaymentDao {
    /**
     * ABORT makes a constraint conflict throw, and that insert leaves no row behind.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(WakeSleepAppRecord record);

    /**
     * Ascending _id order, and an empty table gives an empty list.
     */
    @Query("SELECT * FROM wake_sleep ORDER BY _id")
    List<WakeSleepAppRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM wake_sleep")
    void deleteAll();
}
