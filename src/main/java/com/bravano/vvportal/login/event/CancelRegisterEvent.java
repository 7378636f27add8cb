package com.bravano.vvportal.login.event;

/**
 * Posted when the first register step is cancelled and should be closed.
 */
public class CancelRegisterEvent {
}
