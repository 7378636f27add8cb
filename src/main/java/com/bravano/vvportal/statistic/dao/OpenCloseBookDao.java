/*
 * Declares the Room contract for open_close_book rows: single inserts, a full read ordered by _id,
 * and a delete of every row.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.OpenCloseBookRecord;
import java.util.List;

/**
 * Statistic events of table open_close_book (a book opened or closed), handed out by
 * StatisticDatabase.getShareDao().
 */
@Dao
public interface OpenCloseBookDao {
    /**
     * A constraint conflict aborts the insert with an exception and stores nothing.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(OpenCloseBookRecord record);

    /**
     * Rows come back in ascending _id order; an empty table gives an empty list.
     */
    @Query("SELECT * FROM open_close_book ORDER BY _id")
    List<OpenCloseBookRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM open_close_book")
    void deleteAll();
}
