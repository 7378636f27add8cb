package com.bravano.vvportal.holder;

/**
 * Posted when the learning record changed; the course menu reloads its record.
 */
public class PreMaterialRefreshEvent {
}
