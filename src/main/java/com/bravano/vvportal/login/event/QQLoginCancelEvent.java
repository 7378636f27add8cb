package com.bravano.vvportal.login.event;

/**
 * Posted when the QQ login was cancelled by the user.
 */
public class QQLoginCancelEvent {
}
