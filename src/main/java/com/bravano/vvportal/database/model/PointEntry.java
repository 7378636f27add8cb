/*
 * A plain data holder for one row of point_record, with user, points and assignment fields, all of
 * them public and changeable.
 */
package com.bravano.vvportal.database.model;

/**
 * Points a user earned for an assignment that still have to be reported to the server (a row of
 * table point_record).
 */
public class PointEntry {

    public int userId;
    public int point;
    public int assignmentId;

    public PointEntry(int userId, int point, int assignmentId) {
        this.userId = userId;
        this.point = point;
        this.assignmentId = assignmentId;
    }
}
