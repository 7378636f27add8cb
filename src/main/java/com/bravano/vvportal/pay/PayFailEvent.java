package com.bravano.vvportal.pay;

/**
 * Posted when a recharge payment failed.
 */
public class PayFailEvent {
}
