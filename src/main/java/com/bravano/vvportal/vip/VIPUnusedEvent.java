/*
 * Empty event type carrying no data; only its class identifies it.
 */
package com.bravano.vvportal.vip;

public class VIPUnusedEvent {
}
