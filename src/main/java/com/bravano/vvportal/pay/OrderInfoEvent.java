/*
 * Carries the recharge order the server created to whoever receives this event.
 */
package com.bravano.vvportal.pay;

import com.bravano.vvportal.model.Order;

/**
 * Posted when the server created a recharge order.
 */
public class OrderInfoEvent {
    public Order order;

    public OrderInfoEvent(Order order) {
        this.order = order;
    }
}
