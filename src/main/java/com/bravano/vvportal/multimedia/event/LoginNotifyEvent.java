package com.bravano.vvportal.multimedia.event;

/**
 * Posted after the user logged in.
 */
public class LoginNotifyEvent {
}
