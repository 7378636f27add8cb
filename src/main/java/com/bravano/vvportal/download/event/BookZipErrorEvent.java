package com.bravano.vvportal.download.event;

/**
 * Posted when a downloaded book archive could not be unpacked; the shelf reloads its books.
 */
public class BookZipErrorEvent {
}
