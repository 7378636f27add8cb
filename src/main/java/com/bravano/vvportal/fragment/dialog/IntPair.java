/*
 * Holds two public, mutable int values, first and second, set together by the constructor.
 */
package com.bravano.vvportal.fragment.dialog;

/**
 * 只做first、second的封装
 */

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
