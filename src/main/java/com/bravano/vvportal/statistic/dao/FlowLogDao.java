/*
 * Declares how flow_download is filled with FlowLogRecord rows, read back up to a time cutoff as a
 * narrower UsedBandRecord projection, and emptied; LessonClickDaoImpl implements it.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.FlowLogRecord;
import com.bravano.vvportal.statistic.data.UsedBandRecord;
import java.util.List;

/**
 * Statistic events of table flow_download (a book file downloaded (or deleted), with its size),
 * handed out by StatisticDatabase.getDownloadDao().
 */
@Dao
public interface FlowLogDao {
    /**
     * ABORT makes a constraint clash throw and leaves the table unchanged for this call.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(FlowLogRecord record);

    /** The downloads logged up to the given time (seconds), as used-bandwidth records. */
    @Query("SELECT openAppId, userId, userType, actTime, targetCompanyId, bookId, bookItemType, bookFileType, bookFileSize FROM flow_download WHERE actTime <= :time ORDER BY _id")
    List<UsedBandRecord> queryBefore(long time);

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM flow_download")
    void deleteAll();
}
