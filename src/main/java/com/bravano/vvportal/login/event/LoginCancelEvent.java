package com.bravano.vvportal.login.event;

/**
 * Posted when the user leaves the login screen without logging in.
 */
public class LoginCancelEvent {
}
