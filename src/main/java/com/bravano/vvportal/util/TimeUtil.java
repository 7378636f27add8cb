/*
 * Gives the first and last instants of today in the default time zone, and derives the end from
 * the start.
 */
package com.bravano.vvportal.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Bounds of the current day in local time.
 */
public class TimeUtil {

    public static Date getTodayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The last millisecond of today. */
    public static Date getTodayEnd() {
        Calendar c = Calendar.getInstance();
        // The day is added on the calendar rather than as 24 hours, so the result is 23:59:59.999
        // even on a day with a clock change.
        c.setTime(getTodayStart());
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MILLISECOND, -1);
        return c.getTime();
    }
}
