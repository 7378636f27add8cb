/*
 * Holds a session id and time that study records compare equal against.
 */
package com.bravano.vvportal.statistic.data;

/**
 * The latest study-time row of a session: which session it belongs to and when it was written.
 */
public class StatisticSnapshot {

    public String objectId;
    public long actionTime;
}
