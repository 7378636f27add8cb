/*
 * Declares Room access for table click_video, holding MediaMovRecord rows. insert appends one row
 * and throws on a constraint conflict. queryAll returns all rows ordered by _id, and deleteAll
 * removes every row in one statement.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.MediaMovRecord;
import java.util.List;

/**
 * Statistic events of table click_video (a video played from a page), handed out by
 * StatisticDatabase.getNetworkDao().
 */
@Dao
public interface ClickLinkDao2 {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(MediaMovRecord record);

    @Query("SELECT * FROM click_video ORDER BY _id")
    List<MediaMovRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM click_video")
    void deleteAll();
}
