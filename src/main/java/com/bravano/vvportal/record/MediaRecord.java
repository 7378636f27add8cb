/*
 * A Room entity with a composite key of userId and bookId, so saving a record for the same user
 * and book addresses the same row. The ColumnInfo annotations keep the stored column names while
 * the fields use unit, lesson and media names. The Ignore fields exist only in memory while the
 * course screens run.
 */
package com.bravano.vvportal.record;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

import java.io.Serializable;

/**
 * Where a user last was in a course book (a row of previous_material, one per user and book):
 * the unit and lesson, the lesson's media, how many there are, and whether the record reached
 * the server.
 */
@Entity(tableName = "previous_material", primaryKeys = {"userId", "bookId"})
public class MediaRecord implements Serializable {

    public int userId;
    public int bookId;
    public int bookCompanyId;
    public int bookType;
    public int bookSubType;
    /** Index of the unit in the course menu; -1 for none. */
    @ColumnInfo(name = "courseUnitIndex")
    public int unitIndex;
    /** Index of the lesson in the course's lesson list; -1 for none. */
    @ColumnInfo(name = "coursePageIndex")
    public int lessonIndex;
    @ColumnInfo(name = "materialId")
    public int lessonId;
    /** Index of the media within the lesson. */
    @ColumnInfo(name = "materialIndex")
    public int mediaIndex;
    // Counts the media of the record's lesson alongside mediaIndex, so a mediaIndex of 2 with
    // totalMaterial 5 is the third of five.
    public int totalMaterial;
    /** 0 until the record was sent to the server. */
    @ColumnInfo(name = "sendStatus")
    public int uploaded;
    /** Seconds since the epoch. */
    public long sysTime;

    /** The menu row the user chose; kept while the course menu is open, not stored. */
    @Ignore
    public int unitId;
    // Not a column, so it is 0 on a record loaded from the table until a screen sets it.
    @Ignore
    public int mediaId;
    @Ignore
    public int mediaType;
    /**
     * Where the player resumes (BookOpenPresenter: the lesson number when the screen names none, and
     * the position of the stat row): starts as the stored materialIndex and is not stored itself.
     */
    @Ignore
    public int lastPosition;

    public MediaRecord(int userId, int bookId, int bookCompanyId, int bookType, int bookSubType,
                       int unitIndex, int lessonIndex, int lessonId, int mediaIndex, int totalMaterial,
                       int uploaded, long sysTime) {
        this.userId = userId;
        this.bookId = bookId;
        this.bookCompanyId = bookCompanyId;
        this.bookType = bookType;
        this.bookSubType = bookSubType;
        this.unitIndex = unitIndex;
        this.lessonIndex = lessonIndex;
        this.lessonId = lessonId;
        this.mediaIndex = mediaIndex;
        // lastPosition has no column, so every record built here, including one Room loads through
        // this only constructor, resumes at the stored index; for example, mediaIndex 4 gives
        // lastPosition 4.
        this.lastPosition = mediaIndex;
        this.totalMaterial = totalMaterial;
        this.uploaded = uploaded;
        this.sysTime = sysTime;
    }
}
