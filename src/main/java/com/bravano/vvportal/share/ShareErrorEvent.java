package com.bravano.vvportal.share;

/**
 * Posted when sharing to WeChat failed.
 */
public class ShareErrorEvent {
}
