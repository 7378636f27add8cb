/*
 * Holds the goods id and active flag. needsAuth is true for every active value except 1, including
 * the default 0.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * Goods that sell a course; while they are not active for the user, the media need authorization.
 */
public class Goods implements Serializable {

    public int id;
    /** 1 when the goods are active for the user. */
    public int active;

    public int getId() {
        return id;
    }

    public boolean needsAuth() {
        return active != 1;
    }
}
