/*
 * Event carrying a single enabled flag that is fixed at construction.
 */
package com.bravano.vvportal.dict.event;

public class ToggleFlag {
    private boolean enabled;

    public ToggleFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
