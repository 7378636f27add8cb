package com.bravano.vvportal.login.event;

/**
 * Posted when a register step asks to go back to the login form.
 */
public class BackToLoginEvent {
}
