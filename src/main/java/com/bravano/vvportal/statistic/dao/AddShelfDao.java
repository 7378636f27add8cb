/*
 * Declares Room access for table api. insert writes a StatisticEntry and replaces any row it
 * conflicts with. findByType reads back the row whose id equals the given type, so each type maps
 * to at most one stored configuration.
 */
package com.bravano.vvportal.statistic.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.bravano.vvportal.statistic.store.StatisticEntry;

/**
 * The statistic configurations fetched from the server, one per type (table api), handed out
 * by StatisticDatabase.getEventDao().
 */
@Dao
public interface AddShelfDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(StatisticEntry entry);

    /**
     * The type argument is matched against the id column, so a type with no stored row yields
     * null.
     */
    @Query("SELECT * FROM api WHERE id = :type")
    StatisticEntry findByType(int type);
}
