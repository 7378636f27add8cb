/*
 * Declares the Room contract for micro_lib_search rows: single inserts, a full read ordered by
 * _id, and a delete of every row.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.LibSearchRecord;
import java.util.List;

/**
 * Statistic events of table micro_lib_search (a search in the micro library), handed out by
 * StatisticDatabase.getReadDao().
 */
@Dao
public interface LibSearchDao {
    /**
     * A constraint conflict aborts the insert with an exception and stores nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(LibSearchRecord record);

    /**
     * Rows come back in ascending _id order; an empty table gives an empty list.
     */
    @Query("SELECT * FROM micro_lib_search ORDER BY _id")
    List<LibSearchRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM micro_lib_search")
    void deleteAll();
}
