/*
 * Contract for looking up an ApiPull by book id and for storing one.
 */
package com.bravano.vvportal.record;

public interface ApiPullDao {
    ApiPull findByBookId(int bookId);

    void insert(ApiPull pull);
}
