/*
 * Room entity for the click_video table, indexed on userId and actTime. It has the same columns as
 * the click_audio entity, MediaMp3Record, so only the table tells the two kinds of record apart.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table click_video): a video played from a page.
 */
@Entity(tableName = "click_video", indices = {@Index("userId"), @Index("actTime")})
public class MediaMovRecord {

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
    @ColumnInfo(name = "targetCompanyId")
    public int tc;
    @ColumnInfo(name = "bookId")
    public int bi;
    // Kept as a long in bookViewNo, unlike the int book id.
    @ColumnInfo(name = "bookViewNo")
    public long bv;
    @ColumnInfo(name = "pageNo")
    public int ap;
    @ColumnInfo(name = "mediaId")
    public int ami;
    @ColumnInfo(name = "itemType")
    public int it;

    public MediaMovRecord() {
    }

    // Arguments follow the field order; there is no id parameter.
    public MediaMovRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, int tc, int bi, long bv, int ap, int ami, int it) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.tc = tc;
        this.bi = bi;
        this.bv = bv;
        this.ap = ap;
        this.ami = ami;
        this.it = it;
    }
}
