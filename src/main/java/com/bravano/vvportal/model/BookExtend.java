/*
 * A serializable set of limit settings whose query methods turn the timeLimit and countLimit codes
 * into yes-or-no checks; a default instance, with both codes 0, is unlimited.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * The viewing limits of a micro library book: a time window (days since last use, or a start and
 * end) and a count limit (lifetime or daily) for views of type A and B.
 */
public class BookExtend implements Serializable {

    public static final int TIME_NONE = 0;
    public static final int TIME_DURATION = 1;
    public static final int TIME_RANGE = 2;

    public static final int COUNT_NONE = 0;
    public static final int COUNT_TOTAL = 1;
    public static final int COUNT_DAILY = 2;

    /** One of TIME_*. */
    public int timeLimit;
    /** One of COUNT_*. */
    public int countLimit;
    public int durationDays;
    /** Seconds since the epoch. */
    public int startTime;
    public int endTime;
    public int limitA;
    public int limitB;
    /** 1 when the book is read in personal mode (the user's own library). */
    public int personal;
    /** 1 when the advanced search is offered. */
    public int advSearch;

    public boolean isPersonal() {
        return personal == 1;
    }

    public boolean isAdvSearchEnabled() {
        return advSearch == 1;
    }

    public boolean isLimited() {
        // This is true for any non-zero code. Example: timeLimit TIME_RANGE with countLimit
        // COUNT_NONE is limited, while isTimeLimited is false and isRangeLimited is true.
        return timeLimit != TIME_NONE || countLimit != COUNT_NONE;
    }

    public boolean isTimeLimited() {
        // Only the day-count window answers true here; a start-and-end window answers false.
        return timeLimit == TIME_DURATION;
    }

    public boolean isRangeLimited() {
        return timeLimit == TIME_RANGE;
    }

    public boolean isCountLimited() {
        // Only lifetime counting answers true here; daily counting answers false here and true in
        // isDailyLimited.
        return countLimit == COUNT_TOTAL;
    }

    public boolean isDailyLimited() {
        return countLimit == COUNT_DAILY;
    }
}
