/*
 * Declares how view_page rows are stored and how they are split for reading. A negative
 * pagePercent selects full ViewPageRecord rows, while zero or above selects the narrower
 * ViewPagePercentRecord projection. Together the two reads return every row exactly once, each in
 * _id order, although a NULL pagePercent matches neither comparison. FlowDownloadDaoImpl
 * implements it.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.data.ViewPagePercentRecord;
import com.bravano.vvportal.statistic.data.ViewPageRecord;
import java.util.List;

/**
 * Statistic events of table view_page (a page viewed; pagePercent is -1 for books read by page
 * number), handed out by StatisticDatabase.getVideoDao().
 */
@Dao
public interface FirstWakeSleepDao2 {
    /**
     * ABORT makes a constraint clash throw and cancel only this insert.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(ViewPageRecord record);

    /** The page views of books read by page number (no page percent). */
    @Query("SELECT * FROM view_page WHERE pagePercent < 0 ORDER BY _id")
    List<ViewPageRecord> queryAll();

    /** The page views of books read by position, with their page percent. */
    @Query("SELECT openAppId, userId, userType, actTime, targetCompanyId, bookId, bookViewNo, isPurchase, bookType, tct, pagePercent, pageNo FROM view_page WHERE pagePercent >= 0 ORDER BY _id")
    List<ViewPagePercentRecord> queryAllPercent();

    /** Clears the table once its rows are uploaded. */
    @Query("DELETE FROM view_page")
    void deleteAll();
}
