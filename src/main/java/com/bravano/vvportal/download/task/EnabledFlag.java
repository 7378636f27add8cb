/*
 * Mutable boolean box: everyone holding the same instance sees changes to enabled.
 */
package com.bravano.vvportal.download.task;

public class EnabledFlag {

    public boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

}
