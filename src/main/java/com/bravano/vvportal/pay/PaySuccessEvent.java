/*
 * Carries the paid order in its public payInfo field to the receivers of this event.
 */
package com.bravano.vvportal.pay;

import com.bravano.vvportal.model.Order;

/**
 * Posted when a payment succeeded; payInfo is the order that was paid.
 */
public class PaySuccessEvent {
    public Order payInfo;

    public PaySuccessEvent(Order payInfo) {
        this.payInfo = payInfo;
    }
}
