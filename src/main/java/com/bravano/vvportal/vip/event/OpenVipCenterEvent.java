package com.bravano.vvportal.vip.event;

/**
 * Posted when the VIP center should be opened.
 */
public class OpenVipCenterEvent {
}
