/*
 * Declares insert, read-all and clear operations on first_wake_sleep for FirstWakeSleepRecord
 * values; FirstWakeSleepDaoImpl implements them.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.FirstWakeSleepRecord;
import java.util.List;

/**
 * Statistic events of table first_wake_sleep (the first start (or stop) of the app), handed out by
 * StatisticDatabase.getSearchDao().
 */
@Dao
public interface FirstWakeSleepDao {
    /**
     * ABORT makes a constraint clash throw and undo only this insert.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(FirstWakeSleepRecord record);

    /**
     * Rows come back in ascending _id order, with _id filled in.
     */
    @Query("SELECT * FROM first_wake_sleep ORDER BY _id")
    List<FirstWakeSleepRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM first_wake_sleep")
    void deleteAll();
}
