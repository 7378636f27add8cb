/*
 * Room entity for the set_token table, indexed on userId and actTime; ntk has no annotation, so
 * its column is named ntk.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table set_token): a push token set.
 */
@Entity(tableName = "set_token", indices = {@Index("userId"), @Index("actTime")})
public class SetTokenRecord {

    // Left at 0 by the second constructor, so the database assigns the key on insert.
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
    public int ntk;

    public SetTokenRecord() {
    }

    // Unlike the other records, userStyle comes after accessTime here, so the argument order does
    // not follow the field order.
    public SetTokenRecord(String sessionId, int userId, String oldVerName, long accessTime, int userStyle, int ntk) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.userStyle = userStyle;
        this.ntk = ntk;
    }
}
