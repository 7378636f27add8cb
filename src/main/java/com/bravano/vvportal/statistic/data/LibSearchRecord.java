/*
 * Room entity for the micro_lib_search table, indexed on userId and actTime. The short Java names
 * map to descriptive columns, such as kw to keyword, sco to searchScope and coi to componentId.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One statistic event waiting for upload (table micro_lib_search): a search in the micro library.
 */
@Entity(tableName = "micro_lib_search", indices = {@Index("userId"), @Index("actTime")})
public class LibSearchRecord {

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
    @ColumnInfo(name = "bookViewNo")
    public long bv;
    @ColumnInfo(name = "isPurchase")
    public int ip;
    // A String column, so a null keyword is stored as NULL rather than rejected.
    @ColumnInfo(name = "keyword")
    public String kw;
    // Has no column annotation, so its column is named adv, while advt goes to advType.
    public int adv;
    @ColumnInfo(name = "advType")
    public String advt;
    @ColumnInfo(name = "searchScope")
    public String sco;
    // pn and pco are stored as pageNo and pageCount.
    @ColumnInfo(name = "pageNo")
    public int pn;
    @ColumnInfo(name = "pageCount")
    public int pco;
    @ColumnInfo(name = "componentId")
    public int coi;

    public LibSearchRecord() {
    }

    // Arguments follow the field order, with all sixteen values and no id.
    public LibSearchRecord(String sessionId, int userId, int userStyle, String oldVerName, long accessTime, int tc, int bi, long bv, int ip, String kw, int adv, String advt, String sco, int pn, int pco, int coi) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.userStyle = userStyle;
        this.oldVerName = oldVerName;
        this.accessTime = accessTime;
        this.tc = tc;
        this.bi = bi;
        this.bv = bv;
        this.ip = ip;
        this.kw = kw;
        this.adv = adv;
        this.advt = advt;
        this.sco = sco;
        this.pn = pn;
        this.pco = pco;
        this.coi = coi;
    }
}
