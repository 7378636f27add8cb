package com.bravano.vvportal.holder;

/**
 * Posted when the menu button of the personal screen is tapped.
 */
public class PersonalMenuClickEvent {
}
