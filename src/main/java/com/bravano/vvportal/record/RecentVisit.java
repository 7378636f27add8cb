/*
 * A plain holder of user, item and item type with no Room annotations, whose three fields are all
 * set once by the constructor.
 */
package com.bravano.vvportal.record;

/**
 * One visit of a service page by a user (a row of recent_visit); the visits are sent to the
 * server in batches.
 */
public class RecentVisit {

    public int userId;
    public int itemId;
    public int itemType;

    public RecentVisit(int userId, int itemId, int itemType) {
        this.userId = userId;
        this.itemId = itemId;
        this.itemType = itemType;
    }
}
