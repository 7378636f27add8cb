package com.bravano.vvportal.baby.event;

/**
 * Posted when a child page asks to hide the soft keyboard.
 */
public class KeyboardDismissEvent {
}
