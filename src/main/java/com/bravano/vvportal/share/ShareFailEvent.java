package com.bravano.vvportal.share;

/**
 * Posted when the share URL could not be fetched.
 */
public class ShareFailEvent {
}
