/*
 * Contract for reading an ApiPush, with no lookup key, and for storing one.
 */
package com.bravano.vvportal.record;

public interface ApiPushDao {
    ApiPush find();

    void insert(ApiPush push);
}
