package com.bravano.vvportal.holder;

/**
 * Posted when the return button of a child page of the personal screen is tapped.
 */
public class ChildReturnClickEvent {
}
