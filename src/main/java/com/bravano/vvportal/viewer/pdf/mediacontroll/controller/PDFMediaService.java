/*
 * Bound service that plays page media items (LinkInfo) through a PdfAudioController, using lists
 * kept in a MediaDataStore and a cursor made of groupIndex and itemPosition, and tracking progress
 * in the integer playState. Clicks (onItemEvent, onControlClick) and local broadcasts lead into
 * setPlayState and dispatchPlayState, which pick an item and hand it to playItem. When the
 * controller reports the end of an item, playNext advances the cursor and posts a delayed handler
 * message that re-enters dispatchPlayState. UI changes go out through MediaCallback and an
 * EventBus MediaStatusEvent. setViewerState must run before clicks or pausePlayback, because those
 * paths dereference viewerConfig.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.reader.MaterialRecordHolder;
import com.bravano.vvportal.reader.pdf.event.MediaStatusEvent;
import com.bravano.vvportal.reader.pdf.media.data.MediaDataStore;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.pdf.media.entity.PageMediaInfo;
import com.bravano.vvportal.reader.page.link.view.LinkItemView;
import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.viewer.video.view.VideoLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class PDFMediaService extends Service {
    /**
     * Plays the chosen item; its mediaLink and urlIndex are read back when the cover highlight is
     * refreshed.
     */
    private PdfAudioController mediaController;
    private VideoLayout videoView;

    /**
     * A LocalBinder created in onCreate and returned from every onBind, so clients get this
     * instance directly.
     */
    private IBinder binder;

    //媒体列表
    private MediaDataStore mediaState;
    // 组下标
    private int groupIndex;
    //列表下标
    private int itemPosition;

    /**
     * The item last chosen for playback; stopAll sets it to null, so code that stops first and
     * then assigns it keeps the new value.
     */
    private LinkInfo currentItem;

    // 回调
    private MediaCallback callback;
    //挂起标识
    private boolean suspended;
    /**
     * Integer play state read by almost every method; pauseState maps 1→8, 3→7, 4→9, 5→10 and
     * 6→11, and resumeState maps most of these back.
     */
    private int playState;
    private NoisyReceiver noisyReceiver;
    private MediaActionReceiver actionReceiver;

    //View config
    private ViewerState viewerConfig;
    //自动轮播handler
    private Handler handler;

    /**
     * Posts message 1002 carrying the state it was scheduled for; MessageCallback ignores it if
     * playState has changed by then, and setPlayState removes any pending one. Without a handler,
     * playback stops at once.
     */
    private void scheduleRefresh(int state, int delay) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 1002;
            message.arg1 = state;
            handler.sendMessageDelayed(message, delay);
            return;
        }
        setPlayState(0);
    }

    //同步列表指针为点击的对象
    //播放点击的对象
    private void setCurrentItemInList(LinkInfo itemInfo, ArrayList<LinkInfo> list) {
        // Finds the clicked item's index so later next-item stepping continues from it; a null
        // list or no match leaves itemPosition unchanged, but the item is still played.
        for (int i = 0; list != null && i < list.size(); i++) {
            LinkInfo item = list.get(i);

            if (item != null && item.equals(itemInfo)) {
                itemPosition = i;
                break;
            }
        }

        currentItem = itemInfo;
        playItem(currentItem);
    }

    //播放列表指定的对象
    private void playItemAt(ArrayList<LinkInfo> list, int index) {
        // A null or empty list, or an index at or past its size, does nothing at all: no state
        // change, no stop.
        if (list != null && list.size() > 0) {
            if (index < list.size()) {
                itemPosition = index;
                LinkInfo itemInfo = list.get(itemPosition);
                currentItem = itemInfo;
                playItem(currentItem);
            }
        }
    }

    //更新按钮状态
    private void notifyPlayStateChanged(HashMap<Integer, PageMediaInfo> itemMap, ArrayList<Integer> list,
                                        ArrayList<LinkInfo> linkList, int audioState) {
        // Each flag turns true if any listed page has that kind of audio; page ids missing from
        // itemMap are skipped. hasLinkAudio is also true when the shared linkList is non-empty.
        boolean hasImageAudio = false;
        // Video is reported only for states 6 and 11; every other state reports false, whatever
        // the pages hold.
        boolean hasVideo = audioState == 6 || audioState == 11;
        boolean hasLinkAudio = linkList != null && !linkList.isEmpty();

        for (Integer pageId : list) {
            PageMediaInfo pageInfo = itemMap.get(pageId);

            if (pageInfo != null) {
                if (!hasImageAudio && !pageInfo.imageAudios.isEmpty()) {
                    hasImageAudio = true;
                }

                if (!hasLinkAudio && !pageInfo.linkAudios.isEmpty()) {
                    hasLinkAudio = true;
                }
            }
        }

        //计算当前播放类型
        int type = mapStateToIndex(playState);
        if (callback != null) {
            callback.onControlsUpdated(hasImageAudio, hasVideo, hasLinkAudio, type);
        }
    }

    private void postPlayEvent(HashMap<Integer, PageMediaInfo> itemMap, HashSet<Integer> availablePages, ArrayList<Integer> pageIdList, ArrayList<LinkInfo> linkList, int audioState) {
        //更新按钮状态
        notifyPlayStateChanged(itemMap, pageIdList, linkList, audioState);
        // Buttons are refreshed before the event is posted; the event carries the externally set
        // currentPlayer, not the one the callback would return.
        EventBus.getDefault().post(new MediaStatusEvent(itemMap, availablePages, currentPlayer));
    }

    private void applyFilteredItems(boolean skipRestartPages, HashSet<Integer> availablePages) {
        // true keeps the current playback and only republishes and re-highlights the item; false
        // stops, republishes, then restarts the current state from the first item.
        if (skipRestartPages) {
            MediaDataStore currentState = mediaState;
            postPlayEvent(currentState.pageMediaMap, availablePages, currentState.pageIdList, currentState.linkAudioList, playState);
            //Recover play pages Bg
            if (currentItem != null) {
                refreshCover(false);
            }
        } else {
            //不是连续播放,重新播放
            //暂停媒体
            pausePlayback();
            //更新按钮
            MediaDataStore currentState = mediaState;
            postPlayEvent(currentState.pageMediaMap, availablePages, currentState.pageIdList, currentState.linkAudioList, playState);
            //重置播放
            resetPlayback();
        }
    }

    //媒体信息加载完毕
    private void onLoadComplete(boolean isChangeLoop, boolean isInitial, boolean isLoop) {
        // Three flag paths. With isChangeLoop, every page in pageMediaMap is published and
        // playback restarts. Without isChangeLoop and isInitial, only updatedPageIds count: isLoop
        // restarts with them, otherwise they are published (if any) with no playback change. With
        // isInitial alone, playback continues when the state allows it, then all pages are
        // published.
        HashSet<Integer> availablePages = new HashSet<>();
        boolean skipRestartPages = false;
        if (!isChangeLoop) {
            if (!isInitial) {
                availablePages.addAll(mediaState.updatedPageIds);
                if (isLoop) {
                    applyFilteredItems(skipRestartPages, availablePages);
                    return;
                }
                if (!availablePages.isEmpty()) {
                    MediaDataStore currentState = mediaState;
                    postPlayEvent(currentState.pageMediaMap, availablePages, currentState.pageIdList, currentState.linkAudioList, playState);
                }
                return;
            }

            // States 4, 6, 9 and 11 always continue; other states continue only if currentItem
            // still appears among its page's links after the reload.
            switch (playState) {
                case 4:
                case 6:
                case 9:
                case 11:
                    skipRestartPages = true;
                    break;
                default:
                    //如果当前播放列表没有变,继续播放
                    if (currentItem != null) {
                        // Matching uses equals, so a reloaded copy of the same link counts as
                        // still present.
                        ArrayList<LinkInfo> list = mediaState.getPageLinks(currentItem.pageId);

                        if (list != null) {
                            for (LinkInfo item : list) {
                                if (item.equals(currentItem)) {
                                    skipRestartPages = true;
                                    break;
                                }
                            }

                        }
                    }
                    break;
            }
        }

        availablePages.addAll(mediaState.pageMediaMap.keySet());
        applyFilteredItems(skipRestartPages, availablePages);
    }

    //映射加载UI
    private int mapStateToIndex(int state) {
        // Folds the play states into four icon indexes, e.g. state 8 gives 2, state 3 gives 0,
        // state 11 gives 1 and state 10 gives 3; unlisted states, including 0, give 0.
        switch (state) {
            case 1:
            case 7:
            case 8:
                return 2;
            case 2:
            case 3:
                return 0;
            case 11:
            case 6:
                return 1;
            case 5:
            case 4:
            case 10:
            case 9:
                return 3;
        }
        return 0;
    }

    //播放事件
    private void dispatchPlayState(int audioState, int index, int position) {
        int group = index;
        int item = position;
        // A negative position is clamped to 0 before any lookup.
        if (item < 0) {
            item = 0;
        }

        switch (audioState) {
            //音频播放
            case 1:
                // findPosition is used only when it returns three values: [0] is 1 when an item
                // was found, [1] and [1][2] are the group and item to store. Any other length
                // leaves the cursor and playback untouched.
                int[] arr1 = mediaState.findPosition(group, item, audioState);

                if (arr1.length == 3) {
                    groupIndex = arr1[1];
                    itemPosition = arr1[2];
                    ArrayList<LinkInfo> list = mediaState.getGroupList(groupIndex, audioState);
                    //找到音频
                    if (arr1[0] == 1) {
                        playItemAt(list, itemPosition);
                    } else {
                        //播放外部数据源
                        itemPosition = 0;
                        //停止播放
                        stopAll();

                        // The callback is offered the turn only if the state list still has
                        // entries; its answer is ignored here, unlike the 7/8/10/11 branch below.
                        if (mediaState.getStateList(audioState).size() > 0) {
                            isCallbackPlaying();
                        }
                    }
                }
                break;
            case 2:
            case 3:
            case 6:
                setPlayState(0);
                break;
            case 4:
            case 5:
                //如果是链接音频状态
                if (mediaState.isLinkAudioMode()) {
                    // Link-audio mode always looks up the state-5 lists, even when entered with
                    // state 4, and sets playState to 5 before playing.
                    int[] arr3 = mediaState.findPosition(group, item, 5);
                    if (arr3.length == 3) {
                        groupIndex = arr3[1];
                        itemPosition = arr3[2];
                        ArrayList<LinkInfo> list = mediaState.getGroupList(groupIndex, 5);
                        //找到音频
                        if (arr3[0] == 1) {
                            playState = 5;
                            playItemAt(list, itemPosition);
                        } else {
                            setPlayState(0);
                        }
                    }

                } else {
                    ArrayList<LinkInfo> list = mediaState.linkAudioList;

                    if (list != null && !list.isEmpty()) {
                        // Outside link-audio mode the position indexes linkAudioList directly; a
                        // position at or past its size (e.g. 3 in a list of 3) stops everything.
                        if (item < mediaState.linkAudioList.size()) {
                            itemPosition = item;
                            playState = 4;
                            LinkInfo itemInfo = null;
                            //播放的音频在页内所有音频中的index,如果全部播放玩,此index为无效值
                            int index1 = item;

                            if (list.size() > index1) {
                                itemInfo = list.get(index1);
                            }

                            //如果不是正在播放,则播放新的音频
                            if (!mediaController.isPlaying() || (mediaController.isPlaying() && mediaController.mediaLink != itemInfo)) {
                                playItemAt(list, index1);
                            }
                        } else {
                            setPlayState(0);
                        }
                    }
                }
                break;
            case 7:
            case 8:
            case 10:
            case 11:
                //获取当前播放列表
                int[] arr4 = mediaState.findPosition(group, item, audioState);
                if (arr4.length == 3) {
                    groupIndex = arr4[1];
                    itemPosition = arr4[2];
                    ArrayList<LinkInfo> list = mediaState.getGroupList(groupIndex, audioState);
                    //找到音频
                    if (arr4[0] == 1) {
                        playItemAt(list, itemPosition);
                    } else {
                        //播放外部数据源
                        itemPosition = 0;
                        //停止播放
                        stopAll();

                        boolean isHandlePlay = isCallbackPlaying();

                        if (!isHandlePlay){
                            setPlayState(0);
                        }
                    }
                }
                break;
            //链接音频播放
            case 9:
                // Plays linkAudioList at the position, or stops when the list is null or the
                // position is past its end.
                ArrayList<LinkInfo> links = mediaState.linkAudioList;
                if (links != null && item < links.size()) {
                    itemPosition = item;
                    playItemAt(mediaState.linkAudioList, item);
                } else {
                    setPlayState(0);
                }
                break;
        }
    }

    private void refreshCover(boolean force) {
        // Controller urlIndex 1 selects highlight style 5; any other value selects style 4.
        int type = mediaController.urlIndex == 1 ? 5 : 4;
        HighlightStyle highlightStyle = mediaState.getHighlightStyle(type);

        if (callback != null) {
            // Hands the controller's current link, not currentItem, so the highlight follows what
            // is actually loaded.
            callback.onItemLoaded(mediaController.mediaLink, force, highlightStyle);
        }
    }

    /**
     * mediaType 4 switches to video state 6, and mediaType 1 switches to image-audio state 2. Any
     * other type leaves list null, so the item plays without moving itemPosition.
     */
    private void prepareNextItem(LinkInfo itemInfo) {
        ArrayList<LinkInfo> list = null;
        int type = itemInfo.mediaType;
        if (type == 4) { // 下次要进行视频播放
            setPlayState(6);
            list = mediaState.getStateList(6);
        } else if (type == 1) { // 下次要进行音频播放
            setPlayState(2);
            list = mediaState.getStateList(2);
        }
        // setPlayState runs first because its stopAll clears currentItem; assigning the item
        // afterwards keeps it as current.
        setCurrentItemInList(itemInfo, list);
    }

    //播放或者停止视频
    private void switchItem(LinkInfo itemInfo) {
        // Tapping the item already current, when it is a click-to-play link (actionType 2), only
        // toggles play/pause instead of reloading it.
        if (currentItem != null && currentItem.equals(itemInfo) && itemInfo.actionType == 2) {
            mediaController.togglePlay();
            return;
        }
        releaseCallbackPlayer();
        // State 1 is kept so the item joins that sequence; any other state becomes 3.
        if (playState != 1) {
            setPlayState(3);
        }
        ArrayList<LinkInfo> list = null;
        // Only mediaType 2 is placed in the state-1 list to sync itemPosition; other types play
        // without moving it.
        if (itemInfo.mediaType == 2) {
            list = mediaState.getStateList(1);
        }
        setCurrentItemInList(itemInfo, list);
    }

    private PageItem getCurrentPlayer() {
        // Asks the callback for the view playing currentItem on each call; null without a
        // callback.
        return callback != null ? callback.getPlayer(currentItem) : null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created before the receivers are registered so broadcasts can never reach a half-built
        // service. The Handler uses the looper of the thread running onCreate, the main thread for
        // a service.
        binder = new LocalBinder();
        mediaState = new MediaDataStore();

        mediaController = new PdfAudioController();
        // The listener reads and changes this service's state, so the controller calls back into
        // playNext and setPlayState.
        mediaController.setCallback(new ControllerListener());
        mediaController.setService(this);

        HashSet<Integer> availablePages = new HashSet<>();
        handler = new Handler(new MessageCallback());

        registerReceivers();
    }

    @Override
    public void onDestroy() {
        // Stops playback before releasing so the icon callback still fires while the callback is
        // set; releaseAll then tells the callback to release.
        setPlayState(0);
        releaseAll();

        BroadcastHelper.unregisterLocalReceiver(actionReceiver);
        // Undoes both registrations from registerReceivers, the local one and the system one.
        unregisterReceiver(noisyReceiver);

        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    public class LocalBinder extends Binder {
        public PDFMediaService getService() {
            return PDFMediaService.this;
        }
    }

    private class ControllerListener implements PdfAudioController.PlaybackCallback {

        @Override
        public int getNetworkState() {
            // Reports playState to the controller under this name; no network is queried.
            return playState;
        }

        @Override
        public void onPlaylistEnd() {
            PDFMediaService.this.playNext();
        }

        @Override
        public float getSpeedRate() {
            // Returns the music stream volume as a fraction of its maximum, e.g. 6 of 15 gives
            // 0.4.
            AudioManager audioManager = (AudioManager) PDFMediaService.this.getSystemService(AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float volumePercentage = (float) currentVolume / maxVolume;
            return volumePercentage;
        }

        @Override
        public void setLoading(boolean isLoading) {
            if (callback != null) {
                callback.onLoadingChanged(isLoading);
            }
        }

        @Override
        public void onPlayStopped() {
            // Routes through setPlayState(0) so the cursor resets and the icon updates, not just
            // the controller.
            setPlayState(0);
        }

        @Override
        public void setPreparing(boolean shouldRefresh) {
            refreshCover(shouldRefresh);
        }
    }

    class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // Re-dispatches at the current cursor only if the state is still the one the message
            // was scheduled for. Returning false lets the Handler's own handleMessage run as well.
            if (msg.what == 1002 && playState == msg.arg1) {
                dispatchPlayState(playState, groupIndex, itemPosition);
            }

            return false;
        }
    }

    class MediaActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    // Boolean extras default to false, which sends onLoadComplete down its
                    // full-restart path with all pages.
                    case "com.bravano.vvportal.viewer.media.data.load.complete":
                        boolean isChangeLoop = intent.getBooleanExtra("KEY_MEDIA_FIRST_CHANGE", false);
                        boolean isInitial = intent.getBooleanExtra("KEY_MEDIA_FIRST_CREATE_VIEW", false);
                        boolean isLoop = intent.getBooleanExtra("KEY_MEDIA_LOOP_CHANGE", false);

                        onLoadComplete(isChangeLoop, isInitial, isLoop);
                        break;
                    case "com.bravano.vvportal.viewer.exist.fullscreen.video":
                        // Values returned from a fullscreen video; missing extras default to 0.
                        int playState = intent.getIntExtra("KEY_MEDIA_PLAY_STATE", 0);
                        int playId = intent.getIntExtra("KEY_MEDIA_LINK_ID", 0);
                        int progress = intent.getIntExtra("KEY_MEDIA_PLAY_POSITION", 0);
                        boolean showToolBar = intent.getBooleanExtra("KEY_MEDIA_SHOW_TOOL_BAR", false);

                        onPlayEvent(playState, playId, progress, showToolBar);
                        break;

                    case "action_no_wifi_deny_click":
                        onNoWifiDenied();
                        break;
                }
            }
        }
    }

    class NoisyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Audio becoming noisy (for example, headphones unplugged) stops all playback.
            if (action != null && action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                setPlayState(0);
            }
        }
    }

    /**
     * Receives every UI effect of the service; handlePlay returns whether the callback took over
     * playback when no internal item was found, and getPlayer maps a link to its on-page view.
     */
    public interface MediaCallback {
        void onIconStateChanged(int iconState);

        void onLoadingChanged(boolean isLoading);

        void onContentOpen(String contentMsg);

        void onReleasePlayer();

        void onStopPlayback();

        void onRelease();

        void onDownload(String downLoadUrl);

        void onVideoOpen(String aVideoID);

        void onPlayReset(LinkInfo currentPageLastVideo);

        PageItem getPlayer(LinkInfo itemInfo);

        void onNoWifiDenied();

        void onControlsUpdated(boolean hasImageAudio, boolean hasVideo, boolean hasLinkAudio, int iconState);

        void onItemLoaded(LinkInfo itemInfo, boolean refreshSelect, HighlightStyle highlightStyle);

        boolean handlePlay();
    }

    public void playNext() {
        // The cursor advances before the state is examined, so every branch below sees the next
        // position.
        itemPosition++;

        // States 1, 7, 8, 10 and 11 just re-dispatch at the new position after 1500 ms; 4 and 5
        // decide wrap-around first; every other state dispatches at once, which stops states 2, 3
        // and 6.
        switch (playState) {
            case 1:
            case 8:
            case 7:
            case 11:
            case 10:
                break;
            case 5:
            case 4:
                //如果是链接音频状态
                if (mediaState.isLinkAudioMode()) {
                    //通过Index获取下次播放的音频
                    int[] arr1 = mediaState.findPosition(groupIndex, itemPosition, 5);

                    if (arr1.length == 3) {
                        if (arr1[0] != 1) {
                            //外部数据源循环播放
                            if (viewerConfig != null && viewerConfig.outsideUrlLoop == 0) {
                                groupIndex = 0;
                                itemPosition = 0;
                            }

                            scheduleRefresh(playState, 4000);

                            return;
                        }

                    } else {
                        return;
                    }
                } else {
                    ArrayList<LinkInfo> list = mediaState.linkAudioList;

                    if (list != null && !list.isEmpty()) {
                        //链接音频元素播放结束
                        if (itemPosition >= mediaState.linkAudioList.size()) {
                            if (viewerConfig != null && viewerConfig.linkAudioLoop == 0) {
                                itemPosition = 0;
                            }
                        }
                    } else {
                        return;
                    }
                }
                break;
            default:
                dispatchPlayState(playState, groupIndex, itemPosition);
                return;
        }

        scheduleRefresh(playState, 1500);
    }

    //播放指定的Index
    public void setPlayState(final int type) {
        // Every state change cancels a pending auto-advance message, so a stale message cannot
        // re-dispatch after the user changes state.
        BaseApplication.instance.isRefreshing = false;

        if (handler != null) {
            handler.removeMessages(1002);
        }

        int newType = type;

        switch (newType) {
            //关闭全部播放
            case 0:
                groupIndex = 0;
                itemPosition = 0;
                stopAll();
                break;
            case 1:
                // Entering state 1 from outside 1/3/8 restarts from the state-8 lists at the
                // current cursor; from inside them it only resyncs groupIndex to the current
                // item's page (0 when not found).
                if (playState != 1 && playState != 3 && playState != 8) {
                    stopAll();
                    dispatchPlayState(8, groupIndex, itemPosition);
                } else {
                    groupIndex = 0;
                    if (currentItem != null) {
                        int index = mediaState.pageIdList.indexOf(currentItem.pageId);
                        if (index != -1) {
                            groupIndex = index;
                        }
                    }
                }
                break;
            case 2:
            case 3:
                // Leaving state 7 keeps the callback player; other transitions into 2 or 3 release
                // it.
                if (playState != 7) {
                    releaseCallbackPlayer();
                }
                break;
            case 4:
            case 5:
                stopAll();
                groupIndex = 0;
                itemPosition = 0;

                // Requests for 4 or 5 are rewritten to match the store's mode, so the stored state
                // is always 5 in link-audio mode and 4 otherwise.
                if (mediaState.isLinkAudioMode()) {
                    newType = 5;
                } else {
                    newType = 4;
                }

                dispatchPlayState(newType, groupIndex, itemPosition);
                break;
            case 6:
                // Moving from 11 to 6 keeps the current media; any other state is stopped first.
                if (playState != 11) {
                    stopAll();
                }
                break;
        }

        // Assigned after the dispatch above, so the dispatch sees the old state; dispatch cases
        // 4/5 set the same value themselves.
        playState = newType;

        if (callback != null) {
            int type1 = mapStateToIndex(newType);
            callback.onIconStateChanged(type1);
        }
    }

    public void setPlayerProgress(int progress, int width, int height) {
        mediaController.setProgress(progress, width, height);
    }

    public void onPlayEvent(int playState, int playId, int playPosition, boolean bottom) {
        // The fullscreen result is applied only to the on-page player showing a mediaType 3 link
        // with the same id; in every case the stored video view is cleared.
        PageItem player = getCurrentPlayer();

        if (player != null) {
            LinkInfo item = player.linkInfo;

            if (item.mediaType == 3 && item.linkId == playId) {
                player.restoreState(playState, playPosition, bottom);
            }
        }

        videoView = null;
    }

    public void onControlClick(View view) {
        int audiotype = 0;

        // The image-music button always stops (type 0). The link-music button stops in state 1 and
        // otherwise starts state 1. The bgm button stops when in state 4 or 5, otherwise starts
        // state 5, which setPlayState turns into 4 or 5.
        switch (view.getId()) {
            case R.id.btn_page_image_music:
                break;
            case R.id.btn_page_link_music:
                if (playState != 1) {
                    audiotype = 1;
                }
                break;
            case R.id.btn_page_bgm:
                boolean containLink = false;
                if (playState == 4 || playState == 5) {
                    containLink = true;
                    viewerConfig.bgmClosed = true;
                } else {
                    audiotype = 5;
                    viewerConfig.bgmClosed = false;
                }
                // Reports 1 when link audio was playing at the moment of the click and 0
                // otherwise; needs viewerConfig set.
                BookManager.getInstance().resetBookProgress(viewerConfig.bookId, containLink ? 1 : 0);
                break;
        }

        setPlayState(audiotype);
    }

    public void playItem(LinkInfo item) {
        // Data must be set before restart, so the controller restarts with the new item rather
        // than the previous one.
        mediaController.setMediaData(item, viewerConfig);
        mediaController.restart();
    }

    public void onItemEvent(LinkItemView itemView, LinkInfo item) {
        MaterialRecordHolder record = viewerConfig;
        // Every click is logged before it is handled, whatever its action type.
        StatisticLogger.logLinkClick(record.bookId, record.book.companyId, item.pageId, record.bookType, item.linkId);
        int action = item.actionType;
        // Action types 4, 5 and 6 show media inside the item view; 1, 7, 2, 3 and 10 are handled
        // below; any other value only records the page id.
        if (action != 4 && action != 5 && action != 6) {
            if (action == 1) {
                if (callback != null) {
                    callback.onDownload(item.actionValue);
                }
            } else if (action == 7) {
                setPlayState(0);
                if (callback != null) {
                    callback.onVideoOpen(item.actionValue);
                }
            } else if (action == 2) {
                switchItem(item);
            } else if (action == 3) {
                prepareNextItem(item);
            } else if (action == 10) {
                setPlayState(0);
                if (callback != null) {
                    callback.onContentOpen(item.actionValue);
                }
            }
        } else {
            if (item.actionType == 4) {
                // Stopping clears currentItem, so the item is assigned afterwards to stay current.
                setPlayState(0);
                currentItem = item;
            }
            itemView.showMedia();
        }
        viewerConfig.playingPageId = item.pageId;
    }

    public void setViewerState(ViewerState config) {
        this.viewerConfig = config;
        // The store receives the same config object, so changes such as bgmClosed or playingPageId
        // are shared.
        mediaState.setViewerState(viewerConfig);
    }

    public void setCallback(MediaCallback callback) {
        this.callback = callback;
    }

    public void setVideoView(VideoLayout videoView) {
        this.videoView = videoView;
    }

    /**
     * Set by clients and sent with each MediaStatusEvent; separate from getCurrentPlayer, which
     * asks the callback.
     */
    private PageItem currentPlayer;

    public void setCurrentPlayer(PageItem currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    /**
     * Synchronized with the other store mutators refreshPlaylist and clearCache. The player is
     * dropped when its page is not in the kept set; a null set keeps it.
     */
    public synchronized void filterItems(HashSet<Integer> items) {
        mediaState.filterPages(items);
        //如果当前页面流面正在播放
        if (currentPlayer != null && currentPlayer.linkInfo != null) {
            if (items != null) {
                //如果当前页面已经被删除,置空
                if (!items.contains(currentPlayer.linkInfo.pageId)) {
                    currentPlayer = null;
                }
            }
        }
    }


    public synchronized void refreshPlaylist(HashSet<Integer> pageIdList, ArrayList<Integer> galleryIdList, boolean isLoop, boolean isMandatory) {
        // The controller's default URL is handed to the store for its rebuilt lists.
        String defaultUrl = mediaController.getDefaultUrl();
        mediaState.refresh(pageIdList, galleryIdList, defaultUrl, isLoop, isMandatory);
    }


    public void setOnline(boolean isOnline) {
        // Sets the state directly: no stop, no cancelled messages and no icon update.
        playState = isOnline ? 0 : 4;
    }

    public boolean containsPages(ArrayList<Integer> arrayList) {
        return mediaState.hasPages(arrayList);
    }

    public void pauseState() {
        // Repeated calls do nothing until resumeState clears the flag.
        if (suspended) {
            return;
        }

        suspended = true;

        // States 1, 3, 4, 5 and 6 are swapped for their mapped values; state 2 stops fully; other
        // states stay as they are but are still marked suspended.
        switch (playState) {
            case 1:
                playState = 8;
                break;
            case 2:
                setPlayState(0);
                break;
            case 3:
                playState = 7;
                break;
            case 4:
                playState = 9;
                break;
            case 5:
                playState = 10;
                break;
            case 6:
                playState = 11;
                break;
        }
    }

    public void switchTo(LinkInfo item) {
        // Stopping clears currentItem, so the new item is assigned after it.
        setPlayState(0);
        currentItem = item;
    }

    public void loadPages(ArrayList<Integer> list) {
        // The buttons are refreshed from the store right after it updates, using the current
        // playState.
        mediaState.updatePages(list);
        notifyPlayStateChanged(mediaState.pageMediaMap, mediaState.pageIdList, mediaState.linkAudioList, playState);
    }


    public void resumeState() {
        if (!suspended) {
            return;
        }

        suspended = false;

        // Maps states back as pauseState set them. For 7, 8, 10 and 11 the group list for that
        // state must still hold items, or everything stops. State 9 returns to 4 without a check.
        // Only playState changes; no media call is made here.
        switch (playState) {
            case 7:
                ArrayList<LinkInfo> list = mediaState.getGroupList(groupIndex, playState);
                if (list == null || list.isEmpty()) {
                    setPlayState(0);
                } else {
                    playState = 3;
                }
                break;
            case 8:
                ArrayList<LinkInfo> list1 = mediaState.getGroupList(groupIndex, playState);
                if (list1 == null || list1.isEmpty()) {
                    setPlayState(0);
                } else {
                    playState = 1;
                }
                break;
            case 9:
                playState = 4;
                break;
            case 10:
                ArrayList<LinkInfo> list2 = mediaState.getGroupList(groupIndex, playState);
                if (list2 == null || list2.isEmpty()) {
                    setPlayState(0);
                } else {
                    playState = 5;
                }
                break;
            case 11:
                ArrayList<LinkInfo> list3 = mediaState.getGroupList(groupIndex, playState);
                if (list3 == null || list3.isEmpty()) {
                    setPlayState(0);
                } else {
                    playState = 6;
                }
                break;
        }
    }

    public void prepareItem(LinkInfo item) {
        // resetIndexes reports the previous currentItem to onPlayReset before the new one is
        // stored.
        resetIndexes();
        currentItem = item;
    }

    public synchronized void clearCache() {
        mediaState.clearCache();
    }

    public void releaseAll() {
        // Callback player first, then the store and controller; pending messages are dropped last
        // so no auto-advance runs on released objects.
        releaseCallbackPlayer();
        releaseMediaCallback();
        mediaState.release();
        mediaController.release();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void resetIndexes() {
        groupIndex = 0;
        itemPosition = 0;
        // Unlike setPlayState(0), keeps currentItem, skips the icon update and leaves pending
        // messages in place; those are then ignored, because no scheduled state is 0.
        stopCallbackPlayback();
        mediaController.stop();
        if (callback != null) {
            callback.onPlayReset(currentItem);
        }
        // Set last, so the listener still sees the old state while the controller is stopping.
        playState = 0;
    }

    public boolean isVideoPlaying() {
        return mediaController.isPlaying();
    }

    public String[] getMediaNames() {
        return mediaController.getMediaNames();
    }

    public VideoLayout getVideoView() {
        return videoView;
    }

    public LinkInfo getCurrentItem() {
        return currentItem;
    }

    protected void stopAll() {
        // Cleared before the callbacks run, so they can't read the stopped item through
        // getCurrentItem.
        currentItem = null;
        stopCallbackPlayback();
        releaseCallbackPlayer();
        mediaController.stop();
    }

    private void registerReceivers() {
        actionReceiver = new MediaActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravano.vvportal.viewer.media.data.load.complete");
        filter.addAction("com.bravano.vvportal.viewer.exist.fullscreen.video");
        filter.addAction("action_no_wifi_deny_click");
        // App actions arrive through the local broadcast helper; the noisy-audio intent is a
        // system broadcast and needs the Context registration.
        BroadcastHelper.registerLocalReceiver(actionReceiver, filter);
        noisyReceiver = new NoisyReceiver();
        registerReceiver(noisyReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
    }

    private boolean isCallbackPlaying() {
        // Without a callback, no one takes over playback and the caller treats this as not
        // handled.
        return callback != null ? callback.handlePlay() : false;
    }

    private void onNoWifiDenied() {
        if (callback != null) {
            callback.onNoWifiDenied();
        }
    }

    // 从头开始当前状态的播放
    private void resetPlayback() {
        // Sequence states restart their lists from group 0, item 0; state 2 stops; states 0, 3 and
        // 6 are left as they are.
        switch (playState) {
            case 1:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                groupIndex = 0;
                itemPosition = 0;
                dispatchPlayState(playState, 0, 0);
                break;
            case 2:
                setPlayState(0);
                break;
            default:
                break;
        }
    }

    private void stopCallbackPlayback() {
        if (callback != null) {
            callback.onStopPlayback();
        }
    }

    private void releaseCallbackPlayer() {
        if (callback != null) {
            callback.onReleasePlayer();
        }
    }

    private void releaseMediaCallback() {
        if (callback != null) {
            callback.onRelease();
        }
    }

    public void pausePlayback() {
        // The callback player is always stopped and released, whatever the state.
        stopCallbackPlayback();
        releaseCallbackPlayer();

        switch (playState) {
            case 1:
            case 5:
            case 7:
            case 8:
            case 10:
                //判断如果不是内部媒体库,停止播放媒体
                if (currentItem == null || !mediaState.hasPage(currentItem.pageId)) {
                    mediaController.stop();
                } else {
                    return;
                }
                break;
            case 2:
            case 3:
                if (currentItem == null || !mediaState.hasPage(currentItem.pageId)) {
                    setPlayState(0);
                } else {
                    return;
                }
                break;
            default:
                return;
        }

        // Reached only after a stop above; clears the item and the page marker, which needs
        // viewerConfig set.
        currentItem = null;
        viewerConfig.playingPageId = 0;
    }

    /**
     * 暂停响应
     */
    public void pauseCurrentPlayer() {
        // Only mediaType 3 links and actionType 4 items have an on-page player to pause; other
        // items are left alone.
        if (currentItem != null && (currentItem.mediaType == 3 || currentItem.actionType == 4)) {
            PageItem player = getCurrentPlayer();
            if (player != null) {
                player.pause();
            }
        }
    }

    public void resumeCurrentPlayer() {
        LinkInfo itemInfo = currentItem;
        // Same filter as pauseCurrentPlayer, so only a player paused there is resumed.
        if (itemInfo != null && (itemInfo.mediaType == 3 || itemInfo.actionType == 4)) {
            PageItem player = getCurrentPlayer();
            if (player != null) {
                player.resume();
            }
        }
    }
}
