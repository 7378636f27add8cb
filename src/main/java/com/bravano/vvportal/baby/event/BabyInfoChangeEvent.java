/*
 * Carries the result of a baby profile change to subscribers; the one-argument constructor leaves
 * type at 0, the other also sets the part that changed.
 */
package com.bravano.vvportal.baby.event;

/**
 * Posted after an attempt to change the baby profile; success tells whether it was saved, type which part (1 = nickname).
 */
public class BabyInfoChangeEvent {
    public boolean success;
    public int type;

    public BabyInfoChangeEvent(boolean success) {
        this.success = success;
    }

    public BabyInfoChangeEvent(boolean success, int type) {
        this.success = success;
        this.type = type;
    }
}
