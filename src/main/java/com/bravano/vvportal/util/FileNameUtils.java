/*
 * Builds media file names through FilePaths.getFileName, and server URLs from LogConfig.host. The
 * host string is joined directly to "files/", so any separating slash has to be part of it.
 */
package com.bravano.vvportal.util;

import android.net.Uri;

import com.bravano.vvportal.config.LogConfig;

/**
 * Names and URLs of media files: the online address of a lesson's file and the name a download
 * is cached under.
 */
public class FileNameUtils {

    /** The name without folders and without its last extension. */
    public static String getBaseName(String name) {
        String file = FilePaths.getFileName(name);
        int dot = file.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole, so ".nomedia" stays ".nomedia", while
        // "a/b/song.tar.mp3" gives "song.tar".
        return dot > 0 ? file.substring(0, dot) : file;
    }

    public static String getFileName(String url) {
        return FilePaths.getFileName(url);
    }

    /** Where the server serves a media file for online play, with the media type it is played as. */
    public static String getOnlineUrl(String filePath, int mediaType) {
        // Uri.encode with "/" allowed escapes spaces and reserved characters but keeps folder
        // separators, e.g. "unit 1/a.mp4" becomes "unit%201/a.mp4".
        return "http://" + LogConfig.host + "files/" + Uri.encode(filePath, "/") + "?type=" + mediaType;
    }

    /** Where the server serves the audio of a course token. */
    public static String getTokenAudioUrl(String token) {
        return "http://" + LogConfig.host + "files/" + Uri.encode(token, "/");
    }
}
