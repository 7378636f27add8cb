/*
 * Loads and searches lesson subtitles. Both load methods find the file through FilePaths. read has
 * BitmapLoader decrypt it with a key made by DemoTool, then opens the plain file and hands a
 * reader to parseSrt, which appends cues to the Subtitle's items. The two load methods differ only
 * in how a missing file is reported. findSubtitleIndex and findSubtitleItem scan the cues linearly
 * and assume they are in start-time order.
 */
package com.bravano.vvportal.multimedia.subtitle;

import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.util.FilePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a lesson's subtitle: the protected SRT file in the subtitle folder (fetched there by
 * SubtitleFetcher) is opened with the subtitle key and parsed into cues. Also finds the cue at a
 * play position.
 */
public final class SubtitleLoader {

    /** "00:01:02,500 --> 00:01:04,000" */
    private static final Pattern TIMING = Pattern.compile(
            "^(\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3}) --> (\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3})$");

    private SubtitleLoader() {
    }

    /** The lesson's subtitle for the audio page; null when the lesson has no subtitle file yet. */
    public static Subtitle loadSubtitle(int bookId, int lessonId, String lessonName) {
        // A missing file gives null, while a file that is present but unreadable gives a Subtitle
        // marked invalid.
        File file = FilePaths.getSubtitleFile(bookId, lessonName);
        if (!file.exists()) return null;
        Subtitle subtitle = new Subtitle(bookId, lessonId, lessonName);
        subtitle.invalid = !read(file, bookId, subtitle.items);
        return subtitle;
    }

    /** The lesson's subtitle for the video page; empty (never null) when it can't be read. */
    public static Subtitle loadSubtitleData(int bookId, int lessonId, String lessonName) {
        Subtitle subtitle = new Subtitle(bookId, lessonId, lessonName);
        File file = FilePaths.getSubtitleFile(bookId, lessonName);
        // Short-circuits: read is not attempted when the file is missing, and the result is then
        // an invalid Subtitle with no cues.
        subtitle.invalid = !file.exists() || !read(file, bookId, subtitle.items);
        return subtitle;
    }

    /** Index of the cue shown at the position (ms); the last cue begun before it between cues. */
    public static Integer findSubtitleIndex(int position, Subtitle subtitle) {
        List<SubtitleItem> items = subtitle.items;
        // Starts at 0, so an empty list or a position before the first cue also gives 0.
        int found = 0;
        for (int i = 0; i < items.size(); i++) {
            // Stops at the first cue that starts after the position. Example: with cues starting
            // at 0, 2000 and 5000 ms, position 3000 gives 1.
            if (items.get(i).startTime > position) break;
            found = i;
        }
        return found;
    }

    /** The cue shown at the position (ms); null between cues. */
    public static SubtitleItem findSubtitleItem(Subtitle subtitle, int position) {
        for (SubtitleItem item : subtitle.items) {
            // Both ends are inclusive, so when one cue ends where the next begins, the earlier cue
            // wins at that instant.
            if (position >= item.startTime && position <= item.endTime) {
                return item;
            }
        }
        return null;
    }

    private static boolean read(File file, int bookId, List<SubtitleItem> out) {
        // The subtitle key comes from the same table as the page key.
        String key = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
        // The result is used as the path of the decrypted file. Null means no plain file could be
        // produced, and the subtitle is then marked invalid.
        String plain = BitmapLoader.decryptFile(bookId, file.getAbsolutePath(), key);
        if (plain == null) return false;
        // The reader is always closed. On an IOException, the cues parsed before it stay in out,
        // and false is returned.
        try (BufferedReader reader = new BufferedReader(new FileReader(plain))) {
            parseSrt(reader, out);
            return true;
        } catch (IOException e) {
            LogFiles.logError(e);
            return false;
        }
    }

    /** Cues are a timing line, text lines and a blank line; number lines are skipped. */
    static void parseSrt(BufferedReader reader, List<SubtitleItem> out) throws IOException {
        // A value of -1 means no timing line has been seen for the current cue.
        int from = -1;
        int to = -1;
        StringBuilder text = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // The line is trimmed before matching, so surrounding spaces do not stop a timing line
            // from being recognised.
            Matcher m = TIMING.matcher(line.trim());
            if (m.find()) {
                from = millis(m, 1);
                to = millis(m, 5);
            } else if (line.trim().matches("^\\d+$") && text.length() == 0) {
                continue;
            } else if (TextUtils.isEmpty(line.trim())) {
                // A blank line ends the cue. The timing is reset so that text without a new timing
                // line is not stored.
                add(out, from, to, text);
                from = -1;
                to = -1;
            } else {
                // Text lines are joined with newlines and kept untrimmed.
                if (text.length() > 0) text.append('\n');
                text.append(line);
            }
        }
        // Stores the last cue when the file does not end with a blank line.
        add(out, from, to, text);
    }

    private static void add(List<SubtitleItem> out, int from, int to, StringBuilder text) {
        // A cue is stored only with both times and some text. The text is always cleared, so text
        // gathered before any timing line is dropped.
        if (from != -1 && to != -1 && text.length() > 0) {
            out.add(new SubtitleItem(out.size(), from, to, text.toString()));
        }
        text.setLength(0);
    }

    private static int millis(Matcher m, int first) {
        // The millisecond field is read as a plain integer. Example: "00:01:02,500" gives 60000 +
        // 2000 + 500 = 62500, while ",5" adds only 5 ms.
        return Integer.parseInt(m.group(first)) * 3600000
                + Integer.parseInt(m.group(first + 1)) * 60000
                + Integer.parseInt(m.group(first + 2)) * 1000
                + Integer.parseInt(m.group(first + 3));
    }
}
