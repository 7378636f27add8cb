/*
 * Holds only the id of the lesson last played, and that field stays public and changeable.
 */
package com.bravano.vvportal.database.record;

/**
 * Where the user last was in a course: the lesson last played (-1 when unknown).
 */
public class PlayRecord {

    public int lessonId;

    public PlayRecord(int lessonId) {
        this.lessonId = lessonId;
    }
}
