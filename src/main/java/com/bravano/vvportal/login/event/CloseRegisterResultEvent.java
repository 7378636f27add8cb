package com.bravano.vvportal.login.event;

/**
 * Posted when the register result page should be closed.
 */
public class CloseRegisterResultEvent {
}
