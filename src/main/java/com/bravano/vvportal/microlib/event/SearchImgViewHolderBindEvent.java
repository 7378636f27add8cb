package com.bravano.vvportal.microlib.event;

/**
 * Posted when a channel search row was bound and the page should hand it the saved keywords.
 */
public class SearchImgViewHolderBindEvent {
}
