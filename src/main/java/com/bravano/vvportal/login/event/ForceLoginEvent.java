/*
 * Carries the outcome as one public, non-final flag that receivers read directly.
 */
package com.bravano.vvportal.login.event;

/**
 * Posted when a forced login ends; loggedIn is false when the user skipped it.
 */
public class ForceLoginEvent {
    public boolean loggedIn;

    public ForceLoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
