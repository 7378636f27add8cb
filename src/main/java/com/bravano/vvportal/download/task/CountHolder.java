/*
 * Mutable int box: holders of the same reference all see changes to count.
 */
package com.bravano.vvportal.download.task;

public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }
}
