/*
 * Pairs a mutable Channel status with an enabled flag that is fixed at construction.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Channel;

public class LessonStatusHolder {
    public Channel status;
    public final boolean enabled;

    public LessonStatusHolder(Channel status, boolean enabled) {
        this.status = status;
        this.enabled = enabled;
    }
}
