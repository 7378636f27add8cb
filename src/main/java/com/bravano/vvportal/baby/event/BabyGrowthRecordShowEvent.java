package com.bravano.vvportal.baby.event;

/**
 * Posted when the baby growth record page should be shown.
 */
public class BabyGrowthRecordShowEvent {
}
