/*
 * A Room entity whose id the database assigns, holding the send and pull settings as three ints
 * each: a status switch, a type choosing the bound's unit, and the bound itself.
 */
package com.bravano.vvportal.record;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * When reading records are sent to and fetched from the server (table stat_config): whether
 * each is on, whether its bound counts saves or seconds, and the bound.
 */
@Entity(tableName = "stat_config")
public class StatConfig {

    /**
     * The constructor leaves this at 0, which autoGenerate treats as unset, so Room assigns a new
     * id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int sendStatus;
    public int sendType;
    public int sendBound;
    public int pullStatus;
    public int pullType;
    public int pullBound;

    public StatConfig(int sendStatus, int sendType, int sendBound, int pullStatus, int pullType, int pullBound) {
        this.sendStatus = sendStatus;
        this.sendType = sendType;
        this.sendBound = sendBound;
        this.pullStatus = pullStatus;
        this.pullType = pullType;
        this.pullBound = pullBound;
    }
}
