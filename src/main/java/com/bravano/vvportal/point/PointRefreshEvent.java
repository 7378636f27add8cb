/*
 * A data-free class; only its type identifies it when posted.
 */
package com.bravano.vvportal.point;

public class PointRefreshEvent {
}
