package com.bravano.vvportal.baby.event;

/**
 * Posted when the baby ability page should be shown.
 */
public class BabyAbilityShowEvent {
}
