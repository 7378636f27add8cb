/*
 * Holds a classroom as the server returns it and derives its state from the period end, the id and
 * the join time.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A classroom (class group) the user joined: its period, teacher, members, and the book groups it studies.
 */
public class ClassroomInfo implements Serializable {
    public int id;
    public String name;
    public String comment;
    public int periodStatus;
    public int periodDay;
    public long periodStart;
    public long periodEnd;
    public int memberCount;
    public String teacherName;
    public long joinTime;
    public boolean selected;
    public List<ItemGroup> itemGroups = new ArrayList<>();

    /** The classroom's period has ended (periodEnd in milliseconds; 0 for no end). */
    public boolean isExpired() {
        // Reads the clock on every call, so a classroom can turn expired while the object is held.
        // A periodEnd of 0 or less never expires.
        return periodEnd > 0 && periodEnd < System.currentTimeMillis();
    }

    /** No such classroom was found (no id), or its period is over: it can't be joined. */
    public boolean isInvalid() {
        // Example: id 12 with a periodEnd an hour ago is invalid; id 0 is invalid whatever its
        // period.
        return id <= 0 || isExpired();
    }

    /** The user is a member already (the server sends the join time then). */
    public boolean isJoined() {
        return joinTime > 0;
    }
}
