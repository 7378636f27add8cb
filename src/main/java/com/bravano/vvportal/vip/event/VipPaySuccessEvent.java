package com.bravano.vvportal.vip.event;

/**
 * Posted when a VIP or content payment succeeded and detail pages should refresh.
 */
public class VipPaySuccessEvent {
}
