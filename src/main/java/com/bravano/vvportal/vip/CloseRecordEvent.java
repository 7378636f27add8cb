/*
 * Empty event; VIPFragment.closeVIPRecord removes the purchase record page when it receives one.
 */
package com.bravano.vvportal.vip;

public class CloseRecordEvent {
}
