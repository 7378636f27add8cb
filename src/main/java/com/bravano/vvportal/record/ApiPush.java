/*
 * A Room entity keyed by userId, so the single push counter lives in one row, and count and time
 * are written together through the constructor.
 */
package com.bravano.vvportal.record;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * How many reading records were saved since they were last sent to the server, and when that
 * was (table api_push; one row, user id -1; time in seconds).
 */
@Entity(tableName = "api_push")
public class ApiPush {

    @PrimaryKey
    public int userId;
    public int count;
    public long time;

    public ApiPush(int userId, int count, long time) {
        this.userId = userId;
        this.count = count;
        this.time = time;
    }
}
