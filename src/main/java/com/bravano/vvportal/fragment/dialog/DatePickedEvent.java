/*
 * Carries the date chosen in DatePickerDialogFragment and that dialog's type code to EventBus
 * subscribers.
 */
package com.bravano.vvportal.fragment.dialog;

import java.util.Date;

public class DatePickedEvent {

    public Date date;
    public int type;

    public DatePickedEvent(Date date, int type) {
        this.date = date;
        this.type = type;
    }
}
