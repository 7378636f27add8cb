/*
 * Declares Room access for table bookmark. Each event is appended as a new row, and a constraint
 * conflict aborts it with an exception. queryAll returns every row in _id order, and deleteAll
 * clears the table in one statement.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.BookmarkRecord;
import java.util.List;

/**
 * Statistic events of table bookmark (a bookmark added or removed), handed out by
 * StatisticDatabase.getPageDao().
 */
@Dao
public interface BookmarkDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(BookmarkRecord record);

    @Query("SELECT * FROM bookmark ORDER BY _id")
    List<BookmarkRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM bookmark")
    void deleteAll();
}
