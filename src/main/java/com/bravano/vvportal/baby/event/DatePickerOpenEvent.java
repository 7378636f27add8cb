package com.bravano.vvportal.baby.event;

/**
 * Posted when the growth record form asks for the date picker.
 */
public class DatePickerOpenEvent {
}
