package com.bravano.vvportal.model;

/**
 * Plain mutable holder; setValue changes index and text together and leaves kind unchanged.
 */
public class TypedValue2 {
    public int kind;
    public int index;
    public String text;

    public void setValue(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
