/*
 * A data-free class; only its type identifies the posted event.
 */
package com.bravano.vvportal.personal;

public class SwitchMainPageEvent {
}
