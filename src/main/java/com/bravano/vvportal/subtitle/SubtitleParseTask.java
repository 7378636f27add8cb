/*
 * Loads an SRT subtitle track in the background. loadTrack finds the track file through FilePaths
 * and decrypts it with BitmapLoader.decryptFile. parseSrt then reads the decrypted file line by
 * line into SubtitleItems on a new Subtitle. Any failure yields the track with whatever items were
 * parsed so far, not an error. onPostExecute caches the result, so a listener attached later
 * through setListener still receives it.
 */
package com.bravano.vvportal.subtitle;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.util.FilePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleParseTask extends AsyncTask<Void, Void, Subtitle> {

    public interface SubtitleLoadListener {
        void onTrackLoaded(int bkid, String cuid, Subtitle track);
    }

    private SubtitleLoadListener listener;

    private final int trackId;
    private final String trackName;

    /**
     * These fields are written only in onPostExecute, on the main thread.
     */
    private boolean finished;
    private Subtitle result;

    public SubtitleParseTask(int trackId, String trackName, SubtitleLoadListener listener) {
        this.listener = listener;
        this.trackId = trackId;
        this.trackName = trackName;
    }

    private Subtitle loadTrack() {
        // The track is created first so that it is still returned when the file is missing,
        // decryption returns null, or parsing throws. Items added before an exception are kept.
        Subtitle track = new Subtitle(trackId, 0, trackName);

        BufferedReader reader = null;
        try {
            File f = FilePaths.getSubtitleFile(trackId, trackName);
            if (f != null && f.exists()) {
                String seed = DemoTool.socialEIrelia(new int[] {12,34,1,25,34,22,1,12,14,27,34,12,34,1,25,34,22,1,12,14,27,34,
                });
                String decrypted = BitmapLoader.decryptFile(trackId, f.getAbsolutePath(), seed);
                if (decrypted != null) {
                    //读取解密后的文件并解析字幕
                    reader = new BufferedReader(new FileReader(decrypted));
                    parseSrt(track, reader);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The reader is closed in finally, so it is released on both success and failure.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return track;
    }

    private void parseSrt(Subtitle srt, BufferedReader reader) throws IOException {
        // Matches a whole timing line such as "00:01:02,500 --> 00:01:04,000". Hours may have up
        // to three digits, and milliseconds one to three.
        Pattern pattern = Pattern.compile("^(\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3}) --> (\\d{1,3}):(\\d{1,2}):(\\d{1,2}),(\\d{1,3})$");

        int time_from = -1;
        int time_to = -1;
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null && !isCancelled()) {
            Matcher matcher = pattern.matcher(line);
            if (matcher.find()) {
                // The pattern has exactly eight groups, so this check is true whenever find
                // succeeds.
                if (matcher.groupCount() == 8) {
                    time_from = 0;
                    // Worked example: 00:01:02,500 gives 0 + 60000 + 2000 + 500 = 62500 ms. A
                    // millisecond field of "5" counts as 5 ms, not 500.
                    time_from += Integer.parseInt(matcher.group(1)) * 3600000;
                    time_from += Integer.parseInt(matcher.group(2)) * 60000;
                    time_from += Integer.parseInt(matcher.group(3)) * 1000;
                    time_from += Integer.parseInt(matcher.group(4));

                    time_to = 0;
                    time_to += Integer.parseInt(matcher.group(5)) * 3600000;
                    time_to += Integer.parseInt(matcher.group(6)) * 60000;
                    time_to += Integer.parseInt(matcher.group(7)) * 1000;
                    time_to += Integer.parseInt(matcher.group(8));
                }
            } else if (Pattern.matches("^\\d+$", line)) {
                continue;
            } else if (TextUtils.isEmpty(line)) {
                // A blank line ends a cue. The cue is stored only when both times are set and text
                // was collected; the trailing newline is removed, and the index is the current
                // item count. The buffer and times are then reset, so text with no timing line
                // before it is discarded.
                if (time_from != -1 && time_to != -1 && sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    int subtitle_index = srt.items.size();
                    final SubtitleItem subtitle = new SubtitleItem(subtitle_index, time_from, time_to, sb.toString());
                    srt.items.add(subtitle);
                }
                if (sb.length() > 0)
                    sb.delete(0, sb.length());
                time_from = -1;
                time_to = -1;
            } else {
                // Each text line ends with a newline, so multi-line cues keep their line breaks.
                sb.append(line).append("\n");
            }

            // Cancellation is checked again after each line, leaving the items parsed so far on
            // the track.
            if (isCancelled()) {
                break;
            }
        }

        // 文件末尾没有空行时，保存最后一条字幕
        if (!isCancelled() && time_from != -1 && time_to != -1 && sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            srt.items.add(new SubtitleItem(srt.items.size(), time_from, time_to, sb.toString()));
        }
    }

    private void notifyListener() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so its listener is
        // never notified.
        if (listener != null && result != null) {
            listener.onTrackLoaded(trackId, trackName, result);
        }
    }

    @Override
    protected Subtitle doInBackground(Void... voids) {
        return loadTrack();
    }

    @Override
    protected void onPostExecute(Subtitle data) {
        result = data;
        finished = true;
        notifyListener();
    }

    public void setListener(SubtitleLoadListener listener) {
        this.listener = listener;
        // If the task has already finished, the new listener is called at once with the cached
        // result. Otherwise it is called from onPostExecute.
        if (finished) {
            notifyListener();
        }
    }
}
