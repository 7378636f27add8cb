/*
 * Declares the Room contract for add_shelf rows, which hold AddToShelfRecord values: single
 * inserts, a full read ordered by _id, and a delete of every row.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.AddToShelfRecord;
import java.util.List;

/**
 * Statistic events of table add_shelf (a book or course added to the shelf), handed out by
 * StatisticDatabase.getCourseDao().
 */
@Dao
public interface MicroLibSearchDao {
    /**
     * A constraint conflict aborts the insert with an exception and stores nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(AddToShelfRecord record);

    /**
     * Rows come back in ascending _id order; an empty table gives an empty list.
     */
    @Query("SELECT * FROM add_shelf ORDER BY _id")
    List<AddToShelfRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM add_shelf")
    void deleteAll();
}
