/*
 * A Room entity with bookId as primary key, so each book holds at most one row of its request
 * count and last fetch time.
 */
package com.bravano.vvportal.record;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * How often the reading records of a book were asked for since the last fetch from the server,
 * and when they were last fetched (table api_pull; time in seconds).
 */
@Entity(tableName = "api_pull")
public class ApiPull {

    @PrimaryKey
    public int bookId;
    public int count;
    public long time;

    public ApiPull(int bookId, int count, long time) {
        this.bookId = bookId;
        this.count = count;
        this.time = time;
    }
}
