package com.bravano.vvportal.login.event;

/**
 * Posted when a third-party (WeChat/QQ) login succeeded.
 */
public class ThirdLoginSuccessEvent {
}
