/*
 * Carries one boolean flag in a final field, fixed at construction.
 */
package com.bravano.vvportal.holder;

public class EnabledHolder {
    public final boolean enabled;

    public EnabledHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
