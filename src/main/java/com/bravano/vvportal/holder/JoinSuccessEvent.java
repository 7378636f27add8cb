package com.bravano.vvportal.holder;

/**
 * Posted when joining a classroom succeeded.
 */
public class JoinSuccessEvent {
}
