/*
 * Its only query returns the hls_data row with the lowest id, or null when the table holds none.
 */
package com.bravano.vvportal.multimedia.h1.a;

import androidx.room.Dao;
import androidx.room.Query;

/**
 * The playlist head, foot, key and key attributes of one downloaded HLS lesson (table hls_data;
 * one row per lesson database).
 */
@Dao
public interface HlsCacheBuilder {
    @Query("SELECT * FROM hls_data ORDER BY id LIMIT 1")
    HlsCache getInfo();
}
