/*
 * Declares Room access for table viewer_study. Rows are appended one at a time, read back session
 * by session, and cleared all at once. getSessionIds supplies the keys that getRecord and
 * getLatestSnapshot take. Those two return the earliest row and the latest action time of a
 * session.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.BookStudyRecord;
import com.bravano.vvportal.statistic.data.StatisticSnapshot;
import java.util.List;

/**
 * Study-time rows of table viewer_study, grouped by session (openAppId), handed out by
 * StatisticDatabase.getBehaviorDao().
 */
@Dao
public interface ApiDao {
    /**
     * ABORT makes a constraint conflict fail the insert with an exception rather than replace or
     * skip the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(BookStudyRecord record);

    /** The sessions that have rows, oldest first. */
    @Query("SELECT openAppId FROM viewer_study GROUP BY openAppId ORDER BY MIN(_id)")
    List<String> getSessionIds();

    /** The first row of a session. */
    @Query("SELECT * FROM viewer_study WHERE openAppId = :sessionId ORDER BY actTime, _id LIMIT 1")
    BookStudyRecord getRecord(String sessionId);

    /** The latest row of a session. */
    @Query("SELECT openAppId, actTime FROM viewer_study WHERE openAppId = :sessionId ORDER BY actTime DESC, _id DESC LIMIT 1")
    StatisticSnapshot getLatestSnapshot(String sessionId);

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM viewer_study")
    void deleteAll();
}
