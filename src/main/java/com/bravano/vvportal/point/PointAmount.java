/*
 * A holder for a point count, posted on EventBus by grantRewards.
 */
package com.bravano.vvportal.point;

public class PointAmount {
    /**
     * The points gained in one reward step, equal to increasePoints there.
     */
    public int points;
}
