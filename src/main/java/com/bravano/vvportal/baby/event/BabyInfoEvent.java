package com.bravano.vvportal.baby.event;

/**
 * Posted when the baby profile was refreshed and views showing it should redraw.
 */
public class BabyInfoEvent {
}
