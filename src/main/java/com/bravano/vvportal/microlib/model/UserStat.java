/*
 * Holds the counters and times as plain ints; a new instance reads 0 in every field until a caller
 * sets it.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;

/**
 * How often the user viewed a micro library book: lifetime and daily counts of type A and B views, and when (seconds since the epoch).
 */
public class UserStat implements Serializable {
    public int lastTime;
    public int totalCountA;
    public int totalCountB;
    public int dailyCountA;
    public int dailyCountB;
    public int dailyTimeA;
    public int dailyTimeB;
}
