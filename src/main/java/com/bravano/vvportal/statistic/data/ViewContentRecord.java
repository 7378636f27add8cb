/*
 * Room entity for the lesson_click table, indexed on userId and actTime. Unlike AddToShelfRecord,
 * its target fields tc, tt and ti are Strings, so they may be null and are stored as text. The
 * content and catalog fields map to the columns contentType, contentId, subContentType,
 * subContentId and catalogId.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table lesson_click): a content item of a lesson opened.
 */
@Entity(tableName = "lesson_click", indices = {@Index("userId"), @Index("actTime")})
public class ViewContentRecord {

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
    public String tc;
    @ColumnInfo(name = "targetType")
    public String tt;
    @ColumnInfo(name = "targetId")
    public String ti;
    @ColumnInfo(name = "contentType")
    public String ct;
    @ColumnInfo(name = "contentId")
    public String ci;
    @ColumnInfo(name = "subContentType")
    public String st;
    @ColumnInfo(name = "subContentId")
    public String sci;
    @ColumnInfo(name = "catalogId")
    public String cai;
    // Has no annotation, so its column is named tct.
    public int tct;

    public ViewContentRecord() {
    }

    // Arguments follow the field order; there is no id parameter.
    public ViewContentRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, String tc, String tt, String ti, String ct, String ci, String st, String sci, String cai, int tct) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.tc = tc;
        this.tt = tt;
        this.ti = ti;
        this.ct = ct;
        this.ci = ci;
        this.st = st;
        this.sci = sci;
        this.cai = cai;
        this.tct = tct;
    }
}
