package com.bravano.vvportal.listener;

/**
 * Marks a viewer host whose book state (loaded, purchased) other pages may query.
 */
public interface BookStateListener {
}
