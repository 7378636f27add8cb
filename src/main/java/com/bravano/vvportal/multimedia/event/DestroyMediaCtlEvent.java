package com.bravano.vvportal.multimedia.event;

/**
 * Asks the store to remove the floating media controls.
 */
public class DestroyMediaCtlEvent {
}
