package com.bravano.vvportal.login.event;

/**
 * Posted when the second register step should be closed.
 */
public class CloseRegisterTwoEvent {
}
