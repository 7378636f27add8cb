/*
 * Plays the audio items of one page link in order, each item possibly cut to a start and end time.
 * Control runs as a chain. playTrack picks an item, and prepareMedia either asks for a download or
 * decodes the book file on a single background executor. The decoded path is announced by a
 * broadcast, which this controller's own receiver turns into an asynchronous prepare, and the
 * prepared and seek-complete listeners then start the player. A Handler built on the constructing
 * thread carries two repeating messages: one stops an item at its end time and one broadcasts
 * progress every 200 ms. setService must be called before any play, pause, stop or release, since
 * all of these use the focus helper it creates.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.sync.DataSyncManager;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.multimedia.playback.focus.AudioFocusHelper;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.BitmapLoader;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.FilePaths;

import java.io.File;
import java.util.HashMap;

public class PdfAudioController implements AudioFocusHelper.AudioFocusListener {

    private MediaPlayer mediaPlayer;
    LinkInfo mediaLink;
    /**
     * Index of the current item in mediaLink.mediaList. advanceTrack can step it one past the end,
     * which playTrack reports as the end of the playlist.
     */
    int urlIndex;

    /**
     * Null after a stop or release, empty while the current item waits for its decode, and
     * otherwise the decoded file used as the data source; togglePlay and the decode result check
     * depend on these three states.
     */
    private String filePath;
    private String fileName;
    private String mediaPassword;

    /**
     * Link id taken when playback starts and compared in advanceTrack; resetState sets it to -1.
     */
    private int lastLinkId;
    /**
     * Item clip bounds as MediaPlayer positions in milliseconds; an endTime of 0 means the item
     * plays until the file completes.
     */
    private int startTime;
    private int endTime;
    /**
     * Set when the player is prepared; collectStatus reports it as the end when an item has no end
     * time.
     */
    private int duration;
    private int currentPosition;

    private Handler handler;

    private AudioFocusHelper audioFocusHelper;

    private boolean playing;

    private PlaybackCallback callback;
    private ViewerState pageData;
    /**
     * Copied from the link and item by loadItemInfo, so the download request and the
     * download-finished broadcast can be matched.
     */
    private int eventType;
    private int linkId;
    private int mediaId;
    private MediaEventReceiver receiver;

    /**
     * Message 1 polls for the clip end. Message 2 queues itself again every 200 ms for as long as
     * the player exists, even while paused, and stops only when the handler's messages are
     * removed.
     */
    class ProgressHandlerCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // checks whether the segment end time has been reached
                case 1:
                    onProgressTick();
                    break;
                // broadcasts the current position periodically
                case 2:
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        currentPosition = mediaPlayer.getCurrentPosition();
                        Intent backIntent = new Intent("com.bravano.vvportal.viewer.media.audio.progress.response");
                        backIntent.putExtra("KEY_AUDIO_PARAM_LINK_ID", mediaLink.linkId);
                        backIntent.putExtra("KEY_AUDIO_PARAM_URL_INDEX", urlIndex);
                        backIntent.putExtra("KEY_AUDIO_PARAM_CURRENT_TIME", currentPosition);
                        BroadcastHelper.sendBroadcast(backIntent);
                    }
                    if (mediaPlayer != null) {
                        handler.sendEmptyMessageDelayed(2, 200);
                    }
                    break;
            }

            return true;
        }
    }

    public PdfAudioController() {
        // Handler(Callback) binds to the calling thread's Looper, so the controller must be built
        // on a Looper thread; progress ticks and decode results run there.
        handler = new Handler(new ProgressHandlerCallback());

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            attachListeners();
        }
        registerReceiver();
    }

    private void applyItem() {
        if (mediaLink == null || pageData == null) {
            if (callback != null) callback.onPlayStopped();
            return;
        }
        // Records the link's page as the page whose audio is playing before the item loads.
        pageData.audioPageNo = mediaLink.pageNo;
        prepareMedia();
    }

    private void onPlaybackFinished() {
        advanceTrack(lastLinkId);
    }

    /**
     * Example: with endTime 30000, a position of 30004 pauses and advances, while 29990 checks
     * again 10 ms later.
     */
    private void onProgressTick() {
        handler.removeMessages(1);
        currentPosition = mediaPlayer.getCurrentPosition();
        if (endTime > 0 && currentPosition >= endTime) {
            pausePlayback();
            onPlaybackFinished();
        } else {
            handler.sendEmptyMessageDelayed(1, 10);
        }
    }

    private void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    private void advanceTrack(int linkId) {
        // Advances only when the finished item belongs to the link still loaded. ++urlIndex can
        // step past the end, which playTrack turns into onPlaylistEnd instead of wrapping.
        if (mediaLink.linkId == linkId) {
            playTrack(++urlIndex);
        }
    }

    private void seekIfCurrent(int pos, int linkId, int urlIndex) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                if (mediaLink.linkId == linkId && urlIndex == this.urlIndex) {
                    mediaPlayer.seekTo(pos);
                }
            }
        }
    }

    private void playTrack(int index) {
        urlIndex = index;
        // The index is stored even when out of range; a missing list or an empty one ends at once.
        if (mediaLink == null || mediaLink.mediaList == null || index <= -1 || index >= mediaLink.mediaList.size()) {
            if (callback != null) callback.onPlaylistEnd();
            return;
        }
        if (callback != null) callback.setPreparing(true);
        applyItem();
    }

    private void startPlayback() {
        // Without a callback the state is 0, so playback pauses instead of starting; the same
        // happens whenever the callback reports 0.
        int mediaState = callback != null ? callback.getNetworkState() : 0;
        if (mediaState == 0) {
            pausePlayback();
            return;
        }
        // A refused focus request stops playback entirely, which also resets the file path and the
        // recorded link id.
        if (mediaPlayer == null || !audioFocusHelper.requestFocus()) {
            stopPlayback();
            return;
        }
        try {
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();
            handler.sendEmptyMessageDelayed(2, 200);
            playing = true;
            lastLinkId = mediaLink.linkId;
            if (endTime > 0) {
                // Schedules the first end check 500 ms early, after which onProgressTick polls
                // every 10 ms. Example: endTime 30000 at position 10000 gives 19500 ms; with under
                // 500 ms left the delay is negative, and Handler treats that as no delay.
                int interval = endTime - mediaPlayer.getCurrentPosition() - 500;
                handler.sendEmptyMessageDelayed(1, interval);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    void pause() {
        pausePlayback();
    }

    /** The item clicked again: it pauses while playing, goes on when paused, and starts over when stopped. */
    void togglePlay() {
        if (playing) {
            pausePlayback();
        } else if (!TextUtils.isEmpty(filePath)) {
            startPlayback();
        } else {
            // Reached with filePath null after a stop, or empty while a decode is pending; both
            // cases start again from item 0.
            restart();
        }
    }

    /**
     * Stops the item without telling the service, which asked for the stop: the player pauses and
     * the item's decoded file is forgotten, so a pending completion does not move on.
     */
    void stop() {
        pausePlayback();
        resetState();
    }

    void setMediaData(LinkInfo mediaLink, ViewerState pageData) {
        // A new link always starts at item 0, and nothing plays until restart, playNext or
        // togglePlay is called.
        urlIndex = 0;
        this.mediaLink = mediaLink;
        this.pageData = pageData;
    }

    void setService(PDFMediaService service) {
        audioFocusHelper = new AudioFocusHelper(service, this);
    }

    void setProgress(int pos, int linkId, int urlIndex) {
        seekIfCurrent(pos, linkId, urlIndex);
    }

    void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    void restart() {
        urlIndex = 0;
        playTrack(0);
    }

    void playNext() {
        // Wraps to 0 past the end. Example: with 3 items, index 2 becomes 3 and then 0. A null
        // list leaves the index as it is, and playTrack then reports the end.
        urlIndex++;
        if (mediaLink != null && mediaLink.mediaList != null && urlIndex >= mediaLink.mediaList.size()) {
            urlIndex = 0;
        }
        playTrack(urlIndex);
    }

    private void pausePlayback() {
        playing = false;
        if (mediaPlayer != null) {
            audioFocusHelper.abandonFocus();
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            handler.removeMessages(2);
        }
        // Clears all queued messages and posted runnables, including the end check and a decode
        // result already waiting on the handler.
        removeHandlerCallbacks();
        BroadcastHelper.sendBroadcast(new Intent("com.bravano.vvportal.viewer.media.audio.paused"));
    }

    private void stopPlayback() {
        playing = false;
        // Unlike pausePlayback, this forgets the file path and link id and tells the callback, and
        // it sends no paused broadcast.
        resetState();
        removeHandlerCallbacks();
        audioFocusHelper.abandonFocus();
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        if (callback != null) callback.onPlayStopped();
    }

    private void prepareMedia() {
        if (loadItemInfo()) {
            // The media file is looked for where the book's files are, as decodeMedia reads it.
            File file = FilePaths.getBookFile(pageData.bookId, fileName);
            if (!file.exists()) {
                int mediaState = callback != null ? callback.getNetworkState() : 0;
                // States 2, 3 and 6 show loading, but the download is requested in any state.
                if (mediaState == 2 || mediaState == 3 || mediaState == 6) {
                    if (callback != null) callback.setLoading(true);
                }
                if (pageData != null) {
                    // The finished download comes back as the jump.over broadcast, which
                    // MediaEventReceiver handles.
                    DataSyncManager.getInstance().downloadMedia(pageData.bookId, pageData.book.companyIdentifier, pageData.bookIdentifier, linkId, eventType, mediaId);
                }
            } else {
                if (callback != null) callback.setLoading(false);
                loadMediaAsync();
            }
        } else {
            stopPlayback();
        }
    }

    private boolean loadItemInfo() {
        if (mediaLink == null || mediaLink.mediaList == null || urlIndex <= -1 || urlIndex >= mediaLink.mediaList.size())
            return false;
        HashMap<String, String> item = mediaLink.mediaList.get(urlIndex);
        fileName = item.get("KEY_FILE_NAME");
        // An empty path marks the item as waiting for its decode; loadMediaAsync applies its
        // result only while the path stays empty.
        filePath = "";
        String startTimeStr = item.get("KEY_START_TIME");
        String endTimeStr = item.get("KEY_END_TIME");
        try {
            // A bad number in either time zeroes both, so the item plays whole from the start.
            startTime = TextUtils.isEmpty(startTimeStr) ? 0 : Integer.parseInt(startTimeStr);
            endTime = TextUtils.isEmpty(endTimeStr) ? 0 : Integer.parseInt(endTimeStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            startTime = 0;
            endTime = 0;
        }
        currentPosition = startTime;
        mediaPassword = item.get("KEY_MEDIA_PWD");
        linkId = mediaLink.linkId;
        eventType = mediaLink.eventType;
        try {
            // Integer.parseInt also throws NumberFormatException for a missing id, so that case
            // gives 0 as well.
            mediaId = Integer.parseInt(item.get("KEY_MEDIA_ID"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            mediaId = 0;
        }
        return !TextUtils.isEmpty(fileName);
    }

    @Override
    public void onFocusDuck() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Lowers playback to a tenth of full volume; onFocusGain and startPlayback restore
            // full volume.
            mediaPlayer.setVolume(0.1f, 0.1f);
        }
    }

    @Override
    public void onFocusGain() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
            // Resumes only if the playing flag is still set, which holds after a transient loss
            // but not after a pause.
            if (playing) mediaPlayer.start();
        }
    }

    @Override
    public void onFocusLossTransient() {
        try {
            // Pauses the player but keeps the playing flag and the handler messages, so
            // onFocusGain can resume.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFocusLoss() {
        stopPlayback();
    }

    private void attachListeners() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                // The lambda parameter shadows the field, so duration is read through the outer
                // field. Seeking to startTime leads, through the seek listener, to the actual
                // start.
                duration = PdfAudioController.this.mediaPlayer.getDuration();
                seekTo(startTime);
            });
            // Every completed seek starts playback. This includes the first seek to startTime and
            // seeks made through setProgress, so a seek also resets the volume and queues messages
            // 1 and 2 again.
            mediaPlayer.setOnSeekCompleteListener(mp -> startPlayback());

            mediaPlayer.setOnCompletionListener(mp -> onPlaybackFinished());

            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stopPlayback();
                return true;
            });
        }
    }

    class MediaEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.bravano.vvportal.viewer.download.media.jump.over": {
                    int downloadedLinkId = intent.getIntExtra("jumpLinkId", 0);
                    int downloadedEventType = intent.getIntExtra("jumpEventType", 0);
                    // Missing extras default to 0. The download must match the link and event type
                    // that loadItemInfo recorded.
                    if (downloadedLinkId == linkId && downloadedEventType == eventType) {
                        loadMediaAsync();
                    }
                    break;
                }
                case "com.bravano.vvportal.viewer.media.audio.decode.Success": {
                    try {
                        // reset returns the player to idle, so a new data source can be set
                        // whatever state the previous item left it in.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(filePath);
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopPlayback();
                    }
                    break;
                }
            }
        }
    }

    private void loadMediaAsync() {
        // Captures the current item's values, so the background task works on a snapshot while the
        // fields change.
        final Handler mainHandler = handler;
        final String name = fileName;
        final String password = mediaPassword;
        final ViewerState data = pageData;
        BaseApplication.instance.singleExecutor.execute(() -> {
            try {
                // Without page data there is no path, and the item counts as a failed decode.
                final String path = data != null ? BitmapLoader.decodeMedia(data.bookId, name, password) : null;
                final boolean ok = path != null && new File(path).exists();
                if (ok) {
                    // The play statistic is logged on the background thread before the result is
                    // applied, even if that result is then dropped.
                    StatisticLogger.logAudioPlay(data.bookId, data.book.companyId, mediaLink.pageNo, data.userId, mediaId, 1);
                }
                mainHandler.post(() -> {
                    // Applies the result only if the same item is still waiting for its decode.
                    if (!"".equals(filePath) || !TextUtils.equals(name, fileName)) return;
                    if (ok) {
                        filePath = path;
                        broadcastDecodeSuccess();
                    } else {
                        stopPlayback();
                    }
                });
            } catch (Exception e) {
                // An exception in decoding or logging is only logged. No result is posted, so the
                // item stays waiting.
                LogFiles.logError(e);
            }
        });
    }

    private void registerReceiver() {
        receiver = new MediaEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravano.vvportal.viewer.download.media.jump.over");
        filter.addAction("com.bravano.vvportal.viewer.media.audio.decode.Success");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    String getDefaultUrl() {
        return filePath;
    }

    String[] getMediaNames() {
        return collectStatus();
    }

    boolean isPlaying() {
        return playing;
    }

    public interface PlaybackCallback {
        void onPlaylistEnd();

        void setLoading(boolean loading);

        void setPreparing(boolean preparing);

        void onPlayStopped();

        int getNetworkState();

        float getSpeedRate();
    }

    private void broadcastDecodeSuccess() {
        // Picked up by this controller's own MediaEventReceiver, which sets the data source and
        // prepares the player.
        BroadcastHelper.sendBroadcast(new Intent("com.bravano.vvportal.viewer.media.audio.decode.Success"));
    }

    private void resetState() {
        // -1 keeps advanceTrack from moving on for the finished link, and null makes
        // loadMediaAsync drop any decode result still waiting to be applied.
        lastLinkId = -1;
        filePath = null;
    }

    private void removeHandlerCallbacks() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private String[] collectStatus() {
        if (callback != null) {
            // Uses the live position while playing, and otherwise the last stored one, which is
            // startTime right after an item loads.
            int currentPos = mediaPlayer.isPlaying() ? mediaPlayer.getCurrentPosition() : currentPosition;
            int out = endTime <= 0 ? duration : endTime;
            float speedRate = callback.getSpeedRate();
            // Six values in a fixed order: start, current position, end, speed rate, link id and
            // item index. Example: endTime 0 with duration 120000 gives an end of 120000.
            return new String[]{String.valueOf(startTime), String.valueOf(currentPos), String.valueOf(out), String.valueOf(speedRate), String.valueOf(mediaLink.linkId), String.valueOf(urlIndex)};
        }
        return null;
    }

    void release() {
        // The callback is cleared first, so no teardown step reaches it.
        callback = null;
        resetState();
        releaseHandler();
        releasePlayer();
        BroadcastHelper.unregisterReceiver(receiver);
    }

    private void releaseHandler() {
        removeHandlerCallbacks();
        handler = null;
    }

    private void releasePlayer() {
        playing = false;
        audioFocusHelper.abandonFocus();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                // Stops a playing player before releasing it; the field is then nulled, so the
                // focus callbacks that check it do nothing.
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
