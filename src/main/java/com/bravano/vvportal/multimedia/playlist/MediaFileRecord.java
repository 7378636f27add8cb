/*
 * One stored media file row, kept as three plain public fields that callers fill and read.
 */
package com.bravano.vvportal.multimedia.playlist;

/**
 * A media file of a course stored on the device (a row of media_file): which media it is, where
 * the file is and its title.
 */
public class MediaFileRecord {
    public int mediaId;
    public String filePath;
    public String title;
}
