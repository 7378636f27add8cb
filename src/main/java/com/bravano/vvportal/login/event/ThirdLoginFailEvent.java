package com.bravano.vvportal.login.event;

/**
 * Posted when a third-party (WeChat/QQ) login failed.
 */
public class ThirdLoginFailEvent {
}
