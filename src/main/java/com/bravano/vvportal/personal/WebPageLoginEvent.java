package com.bravano.vvportal.personal;

/**
 * Posted by a web page that needs the user to log in; the shelf activities open the login screen.
 */
public class WebPageLoginEvent {
}
