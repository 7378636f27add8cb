package com.bravano.vvportal.holder;

/**
 * Posted after an activation attempt; the activation dialog then shows the stored contact mail and
 * phone.
 */
public class MailAndTelEvent {
}
