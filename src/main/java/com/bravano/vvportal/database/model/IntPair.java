/*
 * Mutable serializable holder for two ints, read and written directly through public fields.
 */
package com.bravano.vvportal.database.model;

import java.io.Serializable;

public class IntPair implements Serializable {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
