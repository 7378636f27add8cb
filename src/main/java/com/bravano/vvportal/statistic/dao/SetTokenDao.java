/*
 * Declares the Room contract for set_token rows: single inserts, a full read ordered by _id, and a
 * delete of every row.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.SetTokenRecord;
import java.util.List;

/**
 * Statistic events of table set_token (a push token set), handed out by
 * StatisticDatabase.getSessionDao().
 */
@Dao
public interface SetTokenDao {
    /**
     * A constraint conflict aborts the insert with an exception and stores nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(SetTokenRecord record);

    /**
     * Rows come back in ascending _id order; an empty table gives an empty list.
     */
    @Query("SELECT * FROM set_token ORDER BY _id")
    List<SetTokenRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM set_token")
    void deleteAll();
}
