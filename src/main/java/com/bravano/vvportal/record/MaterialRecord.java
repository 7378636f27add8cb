/*
 * Holds one user's saved position within one lesson of a book, along with position, duration and
 * size values, the time stamp sysTime and a sendStatus flag. Media type checks delegate to
 * BookTypes using bookType. Equality and hashing use only five identifying ids, so two records
 * with the same user, book, type, source and lesson are equal whatever their positions, times or
 * send status.
 */
package com.bravano.vvportal.record;

import com.bravano.vvportal.util.BookTypes;

import java.io.Serializable;
import java.util.Objects;

public class MaterialRecord implements Serializable, Cloneable {

    public long sysTime;
    public int userId;
    public int bookId;
    public int bookCatalogId;
    public int bookType;
    public int bookSourceType;
    public int lessonId;
    public int lessonIndex;
    public int lessonType;
    public double materialPosition;
    public double materialSubPosition;
    public double mediaDuration;
    public int fileSize;
    /**
     * isSent treats only the value 1 as sent; any other value counts as unsent.
     */
    public int sendStatus;

    /**
     * Parameter order differs from field order: sysTime comes last here but is stored first.
     */
    public MaterialRecord(int userId, int bookId, int bookCatalogId, int bookType, int bookSourceType,
                          int lessonId, int lessonIndex, int lessonType,
                          double materialPosition, double materialSubPosition, double mediaDuration,
                          int fileSize, int sendStatus, long sysTime) {
        this.sysTime = sysTime;
        this.userId = userId;
        this.bookId = bookId;
        this.bookCatalogId = bookCatalogId;
        this.bookType = bookType;
        this.bookSourceType = bookSourceType;
        this.lessonId = lessonId;
        this.lessonIndex = lessonIndex;
        this.lessonType = lessonType;
        this.materialPosition = materialPosition;
        this.materialSubPosition = materialSubPosition;
        this.mediaDuration = mediaDuration;
        this.fileSize = fileSize;
        this.sendStatus = sendStatus;
    }

    public boolean isVideoType() {
        return BookTypes.isVideo(this.bookType);
    }

    public boolean isAudioType() {
        return BookTypes.isAudio(this.bookType);
    }

    /**
     * Shallow copy through Object.clone; every field is a primitive, so the copy shares no state
     * with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean isSent(){
        return this.sendStatus == 1;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        // Requires an exact class match, so a subclass instance is never equal to a
        // MaterialRecord.
        if(obj == null || obj.getClass() != MaterialRecord.class) return false;
        MaterialRecord record = (MaterialRecord) obj;
        if(this.userId != record.userId) return false;
        if(this.bookId != record.bookId) return false;
        if(this.bookType != record.bookType) return false;
        if(this.bookSourceType != record.bookSourceType) return false;
        if(this.lessonId != record.lessonId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares; keep the two lists in step.
        return Objects.hash(userId, bookId, bookType, bookSourceType, lessonId);
    }

    @Override
    public String toString() {
        return "MaterialRecord{" +
                "bookId=" + bookId +
                ", lessonId=" + lessonId +
                ", materialPosition=" + materialPosition +
                ", sysTime=" + sysTime +
                ", isSend=" + isSent() +
                '}';
    }
}
