package com.bravano.vvportal.microlib.event;

/**
 * Posted when the search button of an item detail page was tapped.
 */
public class SearchClickEvent {
}
