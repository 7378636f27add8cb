/*
 * Declares the Room contract for the lesson_study table: rows are added one at a time, read per
 * session keyed by openAppId, and removed all at once. A caller can walk getSessionIds and, for
 * each id, fetch the session's first row and its latest snapshot, then call deleteAll once the
 * batch has been handled.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.ContentViewRecord;
import com.bravano.vvportal.statistic.data.StatisticSnapshot;
import java.util.List;

/**
 * Study-time rows of table lesson_study, grouped by session (openAppId), handed out by
 * StatisticDatabase.getExamDao().
 */
@Dao
public interface LessonStatisticDao {
    /**
     * ABORT makes an insert that breaks a table constraint throw and leaves the table unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ContentViewRecord record);

    /** The sessions that have rows, oldest first. */
    @Query("SELECT openAppId FROM lesson_study GROUP BY openAppId ORDER BY MIN(_id)")
    List<String> getSessionIds();

    /** The first row of a session. */
    @Query("SELECT * FROM lesson_study WHERE openAppId = :sessionId ORDER BY actTime, _id LIMIT 1")
    ContentViewRecord getRecord(String sessionId);

    /** The latest row of a session. */
    @Query("SELECT openAppId, actTime FROM lesson_study WHERE openAppId = :sessionId ORDER BY actTime DESC, _id DESC LIMIT 1")
    StatisticSnapshot getLatestSnapshot(String sessionId);

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM lesson_study")
    void deleteAll();
}
