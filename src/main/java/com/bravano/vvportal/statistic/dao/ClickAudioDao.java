/*
 * Declares Room access for table click_audio, which holds MediaMp3Record rows. insert appends one
 * row and fails with an exception on a constraint conflict. queryAll returns all rows in _id
 * order, and deleteAll clears the table in one statement.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.MediaMp3Record;
import java.util.List;

/**
 * Statistic events of table click_audio (an audio clip played from a page), handed out by
 * StatisticDatabase.getLoginDao().
 */
@Dao
public interface ClickAudioDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(MediaMp3Record record);

    @Query("SELECT * FROM click_audio ORDER BY _id")
    List<MediaMp3Record> queryAll();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM click_audio")
    void deleteAll();
}
