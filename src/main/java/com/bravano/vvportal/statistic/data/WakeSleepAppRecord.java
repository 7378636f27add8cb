/*
 * Room entity for app foreground and background events in wake_sleep, indexed on userId and
 * actTime. It shares the session, user, version and time columns with the other event tables and
 * adds only oo.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table wake_sleep): the app brought to the front or sent
 * to the back.
 */
@Entity(tableName = "wake_sleep", indices = {@Index("userId"), @Index("actTime")})
public class WakeSleepAppRecord {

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
    // Stored in column openOrClose; nothing here says which value means which, so the writers and
    // readers of this table set that.
    @ColumnInfo(name = "openOrClose")
    public int oo;

    public WakeSleepAppRecord() {
    }

    // id stays 0 so the insert generates it.
    public WakeSleepAppRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, int oo) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.oo = oo;
    }
}
