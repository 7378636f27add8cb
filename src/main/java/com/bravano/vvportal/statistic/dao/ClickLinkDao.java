/*
 * Declares Room access for table click_link, holding ClickLinkRecord rows. insert adds one row and
 * throws on a constraint conflict. queryAll lists every row by ascending _id, and deleteAll
 * empties the table in one statement.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.ClickLinkRecord;
import java.util.List;

/**
 * Statistic events of table click_link (a link on a page clicked), handed out by
 * StatisticDatabase.getDeviceDao().
 */
@Dao
public interface ClickLinkDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ClickLinkRecord record);

    @Query("SELECT * FROM click_link ORDER BY _id")
    List<ClickLinkRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM click_link")
    void deleteAll();
}
