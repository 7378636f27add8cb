package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.ShareRecord;
import java.util.List;

/**
 * Statistic events of table share (a page or book shared), handed out by
 * StatisticDatabase.getNoticeDao().
 */
@Dao
public interface ShareDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ShareRecord record);

    @Query("SELECT * FROM share ORDER BY _id")
    List<ShareRecord> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM share")
    void deleteAll();
}
