/*
 * Plain Room row; ids grow with each insert and HlsInfoDao sorts by them, so insertion order is
 * playlist order.
 */
package com.bravano.vvportal.multimedia.h1.a;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One segment of a downloaded HLS lesson (table hls_info): its duration and its url.
 */
@Entity(tableName = "hls_info")
public class HlsInfo {

    @PrimaryKey(autoGenerate = true)
    public int id;
    public String duration;
    public String url;
}
