/*
 * A plain changeable record for one row of point_progress; the constructor sets only the key
 * fields id and userId.
 */
package com.bravano.vvportal.database.model;

/**
 * How far a user got today in one point assignment (a row of table point_progress): id is the
 * assignment code, startTime the first action of the day in milliseconds, times the actions
 * counted, duration the seconds spent, completedUnits the paid time blocks and points the points
 * earned today.
 */
public class PointRecord {

    public int id;
    public int userId;
    public long startTime;
    public int times;
    public long duration;
    public int completedUnits;
    public int points;

    /**
     * The counters and the start time keep Java's default of 0, so a new record stands for a day
     * with no actions yet.
     */
    public PointRecord(int id, int userId) {
        this.id = id;
        this.userId = userId;
    }
}
