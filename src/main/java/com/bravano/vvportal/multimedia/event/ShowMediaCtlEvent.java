package com.bravano.vvportal.multimedia.event;

/**
 * Asks for the floating media controls to be shown.
 */
public class ShowMediaCtlEvent {
}
