package com.bravano.vvportal.multimedia.event;

/**
 * Posted after the user logged out.
 */
public class LogoutNotifyEvent {
}
