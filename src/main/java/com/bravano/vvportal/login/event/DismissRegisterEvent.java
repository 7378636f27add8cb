package com.bravano.vvportal.login.event;

/**
 * Posted when the register pages ask the login screen to hide the soft keyboard.
 */
public class DismissRegisterEvent {
}
