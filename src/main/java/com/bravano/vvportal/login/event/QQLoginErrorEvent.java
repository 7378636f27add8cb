package com.bravano.vvportal.login.event;

/**
 * Posted when the QQ SDK reports a login error.
 */
public class QQLoginErrorEvent {
}
