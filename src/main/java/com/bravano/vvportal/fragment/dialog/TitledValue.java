/*
 * Immutable holder for a single string value set at construction.
 */
package com.bravano.vvportal.fragment.dialog;

public class TitledValue {
    public final String value;

    public TitledValue(boolean isDate, String value) {
        this.value = value;
    }
}
