package com.bravano.vvportal.holder;

/**
 * Posted when the promotion data was stored; the promotion page reloads it.
 */
public class PromoDataEvent {
}
