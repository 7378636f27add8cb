/*
 * Carries one public int that the constructor sets but that is not final, so a receiver can change
 * it.
 */
package com.bravano.vvportal.login.event;

/**
 * Posted when step two of registration (or a password change) succeeded; type is the register page type.
 */
public class ChangePwdSuccessEvent {
    public int type;

    public ChangePwdSuccessEvent(int type) {
        this.type = type;
    }
}
