/*
 * Room entity for the first_wake_sleep table, indexed on userId and actTime. Its columns
 * openAppId, userType, oldVerName, actTime and openOrClose are the same ones WakeSleepDaoImpl
 * writes for wake_sleep.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table first_wake_sleep): the first start (or stop) of the
 * app.
 */
@Entity(tableName = "first_wake_sleep", indices = {@Index("userId"), @Index("actTime")})
public class FirstWakeSleepRecord {

    // Filled by the database on insert when left at 0, as the second constructor leaves it.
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
    // Stored as openOrClose, the column name wake_sleep also uses.
    @ColumnInfo(name = "openOrClose")
    public int oc;

    public FirstWakeSleepRecord() {
    }

    public FirstWakeSleepRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, int oc) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.oc = oc;
    }
}
