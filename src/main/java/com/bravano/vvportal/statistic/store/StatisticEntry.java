/*
 * Room entity for table api: only id, timestamp, statisticUrl and statPath are stored, in the
 * columns _id-less key id, time, statDomain and statSD.
 */
package com.bravano.vvportal.statistic.store;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A statistic configuration fetched from the server (table api), one row per type: type 1 says
 * where statistics are uploaded (statisticUrl, statPath), type 2 holds the tokens of the reading
 * record service. timestamp is when it was fetched, in seconds.
 */
@Entity(tableName = "api")
public class StatisticEntry {

    /**
     * Not generated: the caller sets the key, so each id has at most one row.
     */
    @PrimaryKey
    public int id;
    @ColumnInfo(name = "time")
    public long timestamp;
    @ColumnInfo(name = "statDomain")
    public String statisticUrl;
    @ColumnInfo(name = "statSD")
    public String statPath;
    /**
     * Tokens of a type 2 entry, kept in its statDomain (record token, also the upload token) and
     * statSD (pull token) columns.
     */
    @Ignore
    public String token;
    /**
     * Ignored by Room like token: never set when a row is loaded, so the code reading a type 2
     * entry copies values in from the stored columns.
     */
    @Ignore
    public String uploadToken;
    @Ignore
    public String pullToken;
}
