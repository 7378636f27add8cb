package com.bravano.vvportal.holder;

/**
 * Asks for the login screen from inside a viewer.
 */
public class ViewerLoginEvent {
}
