/*
 * Room entity for the open_close_book table, indexed on userId and actTime. Its page field goes to
 * actionPageNo, not the pageNo column of the other page tables, and the fields bot, tt and tct
 * have no annotation, so their columns carry those same names.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table open_close_book): a book opened or closed.
 */
@Entity(tableName = "open_close_book", indices = {@Index("userId"), @Index("actTime")})
public class OpenCloseBookRecord {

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
    @ColumnInfo(name = "actionPageNo")
    public int ap;
    @ColumnInfo(name = "bookViewNo")
    public long bv;
    @ColumnInfo(name = "isPurchase")
    public int ip;
    // Stored as openOrClose, the same column name the wake tables use.
    @ColumnInfo(name = "openOrClose")
    public int oo;
    public int bot;
    public int tt;
    public int tct;

    public OpenCloseBookRecord() {
    }

    // Arguments follow the field order, with ap before bv, as in the fields.
    public OpenCloseBookRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, int tc, int bi, int ap, long bv, int ip, int oo, int bot, int tt, int tct) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.tc = tc;
        this.bi = bi;
        this.ap = ap;
        this.bv = bv;
        this.ip = ip;
        this.oo = oo;
        this.bot = bot;
        this.tt = tt;
        this.tct = tct;
    }
}
