package com.bravano.vvportal.login.event;

/**
 * Posted when a third-party login needs the login buttons reset.
 */
public class ThirdLoginSetBtnEvent {
}
