/*
 * Carries one boolean enabled flag in a mutable public field that callers can change.
 */
package com.bravano.vvportal.holder;

public class ToggleHolder {
    public boolean enabled;

    public ToggleHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
