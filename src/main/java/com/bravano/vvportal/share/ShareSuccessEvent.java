package com.bravano.vvportal.share;

/**
 * Posted when sharing to WeChat succeeded.
 */
public class ShareSuccessEvent {
}
