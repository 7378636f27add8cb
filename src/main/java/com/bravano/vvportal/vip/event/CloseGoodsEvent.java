package com.bravano.vvportal.vip.event;

/**
 * Posted when the VIP goods page should be closed.
 */
public class CloseGoodsEvent {
}
