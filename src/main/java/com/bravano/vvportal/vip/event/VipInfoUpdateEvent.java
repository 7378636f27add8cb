package com.bravano.vvportal.vip.event;

/**
 * Posted when the user's VIP information was refreshed.
 */
public class VipInfoUpdateEvent {
}
