package com.bravano.vvportal.multimedia.event;

/**
 * Posted when the book shown in the browser changed; the media controls refresh.
 */
public class BookChangeEvent {
}
