/*
 * Rebuilds an HLS playlist from one stored header row and its segment rows. The caller loads the
 * header from hls_data, passes the hls_info rows through setSegments and calls buildPlaylist with
 * the local server's port. The text always follows the order head, version, target duration, media
 * sequence, key, segments, foot. appendTag supplies each tag's fallback or prefix, and segmentName
 * cuts segment urls down to names.
 */
package com.bravano.vvportal.multimedia.h1.a;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The playlist header of a downloaded HLS lesson (table hls_data): the AES key and the playlist tags
 * as they came from the server. With the segments of hls_info it rebuilds the playlist that the
 * local server (HlsRequestHandler) hands to the player, with the key and segment urls pointed at
 * that server (/vsi.key and /vsts/NAME).
 */
@Entity(tableName = "hls_data")
public class HlsCache {

    @PrimaryKey(autoGenerate = true)
    public int id;

    /** The AES-128 key of the segments. */
    @ColumnInfo(name = "keyContent")
    public byte[] key;

    public String xHead;
    public String xFoot;
    public String xVersion;
    public String xDuration;
    public String xSequence;
    public String xKeyStart;
    public String xKeyURI;
    public String xKeyIV;

    /**
     * Not a column; empty until setSegments is called, so a playlist built earlier has no segment
     * lines.
     */
    @Ignore
    private List<HlsInfo> segments = new ArrayList<>();

    public HlsCache() {
    }

    public void setSegments(List<HlsInfo> segments) {
        // Null becomes an empty list, so buildPlaylist can loop without a check.
        this.segments = segments != null ? segments : new ArrayList<HlsInfo>();
    }

    public List<HlsInfo> getSegments() {
        return segments;
    }

    /**
     * The m3u8 text of the lesson for the local server on {@code port}. Each stored tag is used as it
     * is when it already is a tag line and gets its tag name otherwise; segments are named by their
     * file name in {@code publicationFolder}, which the server resolves again.
     */
    public String buildPlaylist(int lessonId, int bookId, String bookIdentifier, int companyId, int port,
                                File publicationFolder) {
        String base = "http://localhost:" + port;
        StringBuilder sb = new StringBuilder();
        appendTag(sb, xHead, "#EXTM3U", null);
        appendTag(sb, xVersion, null, "#EXT-X-VERSION:");
        appendTag(sb, xDuration, null, "#EXT-X-TARGETDURATION:");
        appendTag(sb, xSequence, null, "#EXT-X-MEDIA-SEQUENCE:");
        // Without key bytes the playlist gets no #EXT-X-KEY line at all.
        if (key != null && key.length > 0) {
            // Example: a stored start of #EXT-X-KEY:METHOD=AES-128, loses its trailing comma
            // before the URI attribute pointing at /vsi.key on the local server is appended.
            String keyStart = TextUtils.isEmpty(xKeyStart) ? "#EXT-X-KEY:METHOD=AES-128" : xKeyStart.trim();
            if (keyStart.endsWith(",")) {
                keyStart = keyStart.substring(0, keyStart.length() - 1);
            }
            sb.append(keyStart).append(",URI=\"").append(base).append("/vsi.key\"");
            if (!TextUtils.isEmpty(xKeyIV)) {
                String iv = xKeyIV.trim();
                // An IV stored as 0xABC, IV=0xABC or ,IV=0xABC always ends up as ,IV=0xABC.
                sb.append(iv.startsWith(",") ? iv : (iv.startsWith("IV=") ? "," + iv : ",IV=" + iv));
            }
            sb.append('\n');
        }
        for (HlsInfo segment : segments) {
            // Segments without a url are dropped from the playlist.
            if (segment == null || TextUtils.isEmpty(segment.url)) {
                continue;
            }
            String duration = segment.duration == null ? "" : segment.duration.trim();
            if (duration.startsWith("#EXTINF")) {
                sb.append(duration);
            } else {
                sb.append("#EXTINF:").append(duration);
            }
            // Checks the end of the whole builder, which is the duration just written: 10.0
            // becomes #EXTINF:10.0, and #EXTINF:10.0, stays as it is.
            if (!sb.toString().endsWith(",")) {
                sb.append(',');
            }
            sb.append('\n');
            sb.append(base).append("/vsts/").append(segmentName(segment.url, publicationFolder)).append('\n');
        }
        appendTag(sb, xFoot, "#EXT-X-ENDLIST", null);
        return sb.toString();
    }

    /**
     * Drops the query, then returns the path relative to publicationFolder when the url lies
     * inside it, otherwise the part after the last slash. With folder /data/pub,
     * /data/pub/l1/s0.ts gives l1/s0.ts, and a url ending in /a/s0.ts?t=1 gives s0.ts.
     */
    private static String segmentName(String url, File publicationFolder) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (publicationFolder != null) {
            String folder = publicationFolder.getAbsolutePath();
            if (path.startsWith(folder + File.separator)) {
                return path.substring(folder.length() + 1);
            }
        }
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    /**
     * An empty value writes fallback, or nothing when fallback is null; a value starting with # or
     * one without tagPrefix is trimmed and written as it is; otherwise tagPrefix goes in front.
     * Example: xVersion 3 gives #EXT-X-VERSION:3.
     */
    private static void appendTag(StringBuilder sb, String value, String fallback, String tagPrefix) {
        String line;
        if (TextUtils.isEmpty(value)) {
            line = fallback;
        } else if (value.trim().startsWith("#") || tagPrefix == null) {
            line = value.trim();
        } else {
            line = tagPrefix + value.trim();
        }
        if (!TextUtils.isEmpty(line)) {
            sb.append(line).append('\n');
        }
    }
}
