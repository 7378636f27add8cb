/*
 * Room entity for the add_shelf table, with indexes on userId and actTime. Several Java fields are
 * stored under other column names, such as sessionId as openAppId, userStyle as userType and
 * accessTime as actTime.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table add_shelf): a book or course added to the shelf.
 */
@Entity(tableName = "add_shelf", indices = {@Index("userId"), @Index("actTime")})
public class AddToShelfRecord {

    // With autoGenerate, an id of 0 counts as unset, so a record built by the second constructor
    // gets its key from the database on insert.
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
    @ColumnInfo(name = "bookType")
    public int bot;
    public int tct;
    @ColumnInfo(name = "targetCompanyId")
    public int tc;
    @ColumnInfo(name = "targetType")
    public int tt;
    @ColumnInfo(name = "targetId")
    public int ti;

    public AddToShelfRecord() {
    }

    // Takes bot and tct last, although those fields come first, so callers must follow this order
    // and not the field order.
    public AddToShelfRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, int tc, int tt, int ti, int bot, int tct) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.tc = tc;
        this.tt = tt;
        this.ti = ti;
        this.bot = bot;
        this.tct = tct;
    }
}
