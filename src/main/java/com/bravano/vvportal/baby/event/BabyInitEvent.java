/*
 * Carries the end of a baby profile load or save; the two-argument constructor always sets done to
 * true, while the three-argument one lets the poster report done as false.
 */
package com.bravano.vvportal.baby.event;

/**
 * Posted when loading or saving the baby profile has ended: hasBaby tells whether a profile
 * exists now, stay whether the caller keeps its current page after login.
 */
public class BabyInitEvent {
    public boolean done;
    public boolean hasBaby;
    public boolean stay;

    public BabyInitEvent(boolean done, boolean hasBaby, boolean stay) {
        this.done = done;
        this.hasBaby = hasBaby;
        this.stay = stay;
    }

    /** Loading has ended either way; hasBaby tells its outcome. */
    public BabyInitEvent(boolean hasBaby, boolean stay) {
        this(true, hasBaby, stay);
    }
}
