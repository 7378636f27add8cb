/*
 * Reads, inserts and clears the stored send and pull throttle configuration.
 */
package com.bravano.vvportal.record;

public interface StatConfigDao {
    StatConfig getConfig();

    void insert(StatConfig config);

    void clear();
}
