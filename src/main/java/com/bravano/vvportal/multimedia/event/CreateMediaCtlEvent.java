package com.bravano.vvportal.multimedia.event;

/**
 * Asks the store to add the floating media controls.
 */
public class CreateMediaCtlEvent {
}
