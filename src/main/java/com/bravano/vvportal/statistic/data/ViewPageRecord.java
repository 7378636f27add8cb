/*
 * Room entity for one page-view event in view_page, indexed on userId and actTime. Most Java
 * fields have names other than their columns, so raw queries must go by the column names.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table view_page): a page viewed; pagePercent is -1 for
 * books read by page number.
 */
@Entity(tableName = "view_page", indices = {@Index("userId"), @Index("actTime")})
public class ViewPageRecord {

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
    // Stored as a long, unlike the int ids around it.
    @ColumnInfo(name = "bookViewNo")
    public long bv;
    @ColumnInfo(name = "pageNo")
    public int pn;
    @ColumnInfo(name = "pagePercent")
    public double ppe;
    @ColumnInfo(name = "isPurchase")
    public int ip;
    // Here tt goes to column bookType, while in ViewDetailRecord tt is targetType and bot is
    // bookType; code that reads both tables must not mix them up.
    @ColumnInfo(name = "bookType")
    public int tt;
    public int tct;
    @ColumnInfo(name = "sectionName")
    public String sen;

    public ViewPageRecord() {
    }

    // Sets every column but id, which stays 0 so the insert generates it; ppe gets -1 for a book
    // read by page number.
    public ViewPageRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, int tc, int bi, long bv, int pn, double ppe, int ip, int tt, int tct, String sen) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.tc = tc;
        this.bi = bi;
        this.bv = bv;
        this.pn = pn;
        this.ppe = ppe;
        this.ip = ip;
        this.tt = tt;
        this.tct = tct;
        this.sen = sen;
    }
}
