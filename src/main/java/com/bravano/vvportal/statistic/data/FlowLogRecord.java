/*
 * Room entity for the flow_download table, indexed on userId and actTime. Most fields are stored
 * under longer column names, such as et as bookFileType and flt as flowLogType.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table flow_download): a book file downloaded (or
 * deleted), with its size.
 */
@Entity(tableName = "flow_download", indices = {@Index("userId"), @Index("actTime")})
public class FlowLogRecord {

    // The second constructor leaves this at 0, so the database assigns the key on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    @ColumnInfo(name = "openAppId")
    public String sessionId;
    public int userId;
    @ColumnInfo(name = "userType")
    public int userStyle;
    public String oldVerName;
    @ColumnInfo(name = "actTime")
    public long accessTime;
    @ColumnInfo(name = "targetCompanyId")
    public int tc;
    @ColumnInfo(name = "bookId")
    public int bi;
    @ColumnInfo(name = "bookFileType")
    public int et;
    // Kept as a long in bookFileSize, so sizes beyond the int range still fit.
    @ColumnInfo(name = "bookFileSize")
    public long sz;
    @ColumnInfo(name = "bookMediaId")
    public int ami;
    @ColumnInfo(name = "bookItemType")
    public int it;
    @ColumnInfo(name = "flowLogType")
    public int flt;

    public FlowLogRecord() {
    }

    // Arguments follow the field order; there is no id parameter.
    public FlowLogRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, int tc, int bi, int et, long sz, int ami, int it, int flt) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.tc = tc;
        this.bi = bi;
        this.et = et;
        this.sz = sz;
        this.ami = ami;
        this.it = it;
        this.flt = flt;
    }
}
