/*
 * Room entity for the lesson_study table, indexed on userId and actTime, holding one timed row of
 * study in a lesson content item. It carries the book fields of BookStudyRecord plus four content
 * columns. Equality is defined against StatisticSnapshot, so a record can be matched with a
 * snapshot by object id and time alone.
 */
package com.bravano.vvportal.statistic.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Study time in a lesson content (table lesson_study): one row per moment the user was seen in a
 * content item of
 * a session; the upload sums a session up as its first row and the time to its latest one.
 */
@Entity(tableName = "lesson_study", indices = {@Index("userId"), @Index("actTime")})
public class ContentViewRecord {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;
    // Stored as openAppId; equals and hashCode key on this value together with actionTime.
    @ColumnInfo(name = "openAppId")
    public String objectId;
    public int userId;
    public int userType;
    @ColumnInfo(name = "oldVerName")
    public String tag;
    @ColumnInfo(name = "actTime")
    public long actionTime;
    @ColumnInfo(name = "targetCompanyId")
    public String targetCategory;
    public String targetType;
    public String targetId;
    @ColumnInfo(name = "bookViewNo")
    public String bookVersion;
    // The four content fields are stored under the short column names ct, ci, st and sci, while
    // the Java names are the long ones.
    @ColumnInfo(name = "ct")
    public String contentType;
    @ColumnInfo(name = "ci")
    public String contentId;
    @ColumnInfo(name = "st")
    public String subType;
    @ColumnInfo(name = "sci")
    public String subContentId;
    // Stored in column tid, as in viewer_study.
    @ColumnInfo(name = "tid")
    public String remark;
    @ColumnInfo(name = "tct")
    public int targetContentType;
    /** Filled for the upload only. */
    @Ignore
    public String timeLength;
    // Like timeLength, never stored, so these are null on rows read back until filled.
    @Ignore
    public String firstActionTime;
    @Ignore
    public String lastActionTime;

    public ContentViewRecord() {
    }

    // Arguments follow the field order; id is left at 0 so the database assigns it on insert.
    public ContentViewRecord(String objectId, int userId, int userType, String tag, long actionTime,
                           String targetCategory, String targetType, String targetId,
                           String bookVersion, String contentType, String contentId,
                           String subType, String subContentId, String remark,
                           int targetContentType) {
        this.objectId = objectId;
        this.userId = userId;
        this.userType = userType;
        this.tag = tag;
        this.actionTime = actionTime;
        this.targetCategory = targetCategory;
        this.targetType = targetType;
        this.targetId = targetId;
        this.bookVersion = bookVersion;
        this.contentType = contentType;
        this.contentId = contentId;
        this.subType = subType;
        this.subContentId = subContentId;
        this.remark = remark;
        this.targetContentType = targetContentType;
    }

    /**
     * A record equals the latest snapshot of its session when that snapshot is the record itself
     * (same session and time), i.e. the session has no elapsed time.
     */
    @Override
    public boolean equals(Object o) {
        // Another ContentViewRecord is equal only when it is the same instance, since the next
        // branch accepts only StatisticSnapshot.
        if (this == o) return true;
        if (o instanceof StatisticSnapshot) {
            StatisticSnapshot s = (StatisticSnapshot) o;
            // Null-safe on objectId: a record with a null id and time 500 equals a snapshot with a
            // null id and time 500.
            return actionTime == s.actionTime && (objectId == null ? s.objectId == null : objectId.equals(s.objectId));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: objectId null and actionTime 7 gives 31 * 0 + (7 ^ 0) = 7; the upper 32 bits of
        // the time are folded in by the XOR.
        return 31 * (objectId == null ? 0 : objectId.hashCode()) + (int) (actionTime ^ (actionTime >>> 32));
    }
}
