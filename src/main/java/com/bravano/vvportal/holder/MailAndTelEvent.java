package com.bravano.vvportal.holder;

/**
 * Asks the activation dialog to show the contact mail and phone.
 */
public class MailAndTelEvent {
}
