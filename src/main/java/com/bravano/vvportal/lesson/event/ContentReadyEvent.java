package com.bravano.vvportal.lesson.event;

/**
 * Posted when the content of a course card is ready to show.
 */
public class ContentReadyEvent {
}
