/*
 * Returns every hls_info row sorted by id, or an empty list when there are none.
 */
package com.bravano.vvportal.multimedia.h1.a;

import androidx.room.Dao;
import androidx.room.Query;
import java.util.List;

/**
 * The segments of one downloaded HLS lesson, in playlist order (table hls_info).
 */
@Dao
public interface HlsInfoDao {
    @Query("SELECT * FROM hls_info ORDER BY id")
    List<HlsInfo> getAll();
}
