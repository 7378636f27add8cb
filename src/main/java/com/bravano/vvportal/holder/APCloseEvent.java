package com.bravano.vvportal.holder;

/**
 * Posted when the privacy agreement dialog is closed after agreeing.
 */
public class APCloseEvent {
}
