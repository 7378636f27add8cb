/*
 * Wraps one int count in a mutable public field that callers can update.
 */
package com.bravano.vvportal.holder;

public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
