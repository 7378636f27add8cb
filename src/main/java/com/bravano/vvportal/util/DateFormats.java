/*
 * Hands out a fresh SimpleDateFormat for each of the three display patterns, each using the
 * device's default locale at the time of the call.
 */
package com.bravano.vvportal.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The app's date and time patterns. Each call returns a new format, because SimpleDateFormat
 * is not thread-safe and callers use it on worker threads.
 */
public class DateFormats {

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }

    public static SimpleDateFormat getDateTimeFormat() {
        // HH is the 24-hour clock, so 2:30 pm shows as 14:30.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }
}
