/*
 * Runs a full-screen landscape player for a video linked from a PDF page: it binds
 * PDFMediaService, borrows the service's VideoLayout, puts it in its own container and drives
 * play, pause, seek and progress through the VideoToolbarFragment callbacks. Starting state comes
 * from the launching intent, or from the saved bundle on recreation, and on exit the final state
 * is broadcast with the link id. Subtitles pass through a chain of tasks: SubtitleLoadTask fetches
 * a missing file, SubtitleParseTask builds a Subtitle, and SubtitleCueTask picks the item for
 * currentPosition, each reporting back through a listener method here. Download state for the same
 * book and media id is held in fileStatus and refreshed from a database task, local broadcasts and
 * an EventBus event.
 */
package com.bravano.vvportal.pdf;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.ImageRequest;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.WifiAlertActivity;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.bookopen.DurationFormatter;
import com.bravano.vvportal.listener.MultimediaVideoCallback;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.multimedia.video.VideoToolbarFragment;
import com.bravano.vvportal.preference.PrefUtils;
import com.bravano.vvportal.viewer.data.ViewerDataFragment;
import com.bravano.vvportal.subtitle.SubtitleCueTask;
import com.bravano.vvportal.subtitle.SubtitleParseTask;
import com.bravano.vvportal.sync.DataSyncManager;
import com.bravano.vvportal.download.event.LessonDownloadEvent;
import com.bravano.vvportal.sync.subtitle.SubtitleLoadTask;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;
import com.bravano.vvportal.viewer.video.view.VideoLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the player, toolbar, tap and subtitle listener interfaces itself, so each component
 * handed `this` calls straight back into the shared fields below.
 */
public class PDFVideoActivity extends WifiAlertActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, VideoLayout.VideoTapListener,
        MultimediaVideoCallback, VideoToolbarFragment.ToolbarListener,
        SubtitleLoadTask.SubtitleLoadListener, SubtitleCueTask.CueLoadListener,
        SubtitleParseTask.SubtitleLoadListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Upper bound of the seek bar's value range, read from resources; millisecond positions are
     * converted to and from this range through DurationFormatter.scale.
     */
    public int seekBarMax;

    // view
    private VideoToolbarFragment videoFragment;
    /**
     * Container of the subtitle text, moved with translationY so it stays clear of the toolbar
     * controls.
     */
    private View subtitleView;
    private TextView subtitleTextView;
    /**
     * Still image shown over the video until playback starts or a position past zero is restored.
     */
    private ImageView firstImageView;
    private RelativeLayout videoContainer;
    /**
     * Taken from PDFMediaService rather than inflated here; null until the service connects and
     * again after onDestroy, so every use is null-checked.
     */
    private VideoLayout videoView;

    // state variables
    private boolean toolbarShown;
    /**
     * Mirrors the stored subtitle preference; onSubtitleClick flips it and writes it back through
     * PrefUtils.
     */
    public boolean subtitleEnabled;
    /**
     * Records whether the subtitle view was last lifted above the controls, so hiding the toolbar
     * only slides it back when it had been lifted.
     */
    private boolean subtitleVisible;
    private boolean windowFocused; // init in onWindowFocusChanged
    /**
     * Set by onPause when the video was playing; the next gain of window focus consumes it and
     * resumes at currentPosition.
     */
    private boolean restorePlayOnResume;
    /**
     * Total length in milliseconds; zero until onPrepared or the bundle fills it, and while zero
     * onStopSeek does not seek and ProgressRunnable leaves progress at 0.
     */
    public int duration;
    /**
     * Last known position in milliseconds; onPause never overwrites it with a zero reading, and it
     * is what the exit broadcast and the saved bundle carry.
     */
    private int currentPosition;
    // 1 = playing, 2 = paused
    private int playState;
    /**
     * True once a path or URI has been given to the video view; prepareVideoSource checks it so
     * the source is not set twice, and stopVideoPlayback clears it. It is also read from the
     * intent, since the view comes from the service and may already have a source.
     */
    private boolean videoSourceSet;

    // other vars
    private float ctrlSize;
    /**
     * Created in readIntentExtras on the main thread; it runs progress ticks, the toolbar hide and
     * the delayed subtitle steps, and onDestroy removes everything posted to it.
     */
    private Handler handler;
    private ProgressRunnable progressRunnable;
    private HideToolbarRunnable hideToolbarRunnable;
    private FragmentManager fragmentManager;
    /**
     * Receives lesson download updates and the pause or stop commands addressed to this link id.
     */
    private DownloadEventReceiver receiver2;

    private String imageUrl;
    private String imageLocalPath;
    /**
     * 1 means the video offers subtitles; loadSubtitleIfNeeded hides the subtitle button for any
     * other value.
     */
    private int hasSubtitle;
    private String subtitleUrl;
    /**
     * Matches the pause and stop commands this screen accepts and is sent back in the exit
     * broadcast.
     */
    private int linkId;
    // last seek bar progress chosen by the user
    private int seekProgress;
    /**
     * Set from the local binder in onServiceConnected and cleared on disconnect; onDestroy only
     * unbinds while it is non-null.
     */
    private PDFMediaService mediaService;
    private MediaServiceConnection serviceConnection;

    /**
     * Holds the subtitle load and parse tasks so onRestoreInstanceState can reattach them after
     * recreation.
     */
    private ViewerDataFragment dataFragment;

    private SubtitleLoadTask subtitleLoadTask;
    /**
     * Holds the parse task; cleared by onTrackLoaded and by the exit path.
     */
    private SubtitleParseTask subtitleDownloadTask;
    /**
     * Runs SubtitleCueTask instances only; the load, parse, image-save and status tasks use the
     * application's singleExecutor.
     */
    private ExecutorService executor;
    /**
     * Parsed subtitle, serialized into the saved bundle so recreation can look up cues without
     * parsing again.
     */
    private Subtitle subtitleData;

    private int bookId;
    private int mediaId;
    /**
     * Passed to startLessonDownload when the user starts a download.
     */
    private boolean offlineRead;
    // 0 = not downloaded, 1 = downloading, 2 = paused, 3 = downloaded, 4 = waiting, 5 = error
    private int fileStatus;
    /**
     * Used as the source when the file exists; otherwise videoUrl is parsed as a URI.
     */
    private String videoLocalPath;
    private String videoUrl;
    private StatusLoadTask statusTask;
    /**
     * Passed to VideoToolbarFragment.newInstance only when the fragment is first created.
     */
    private boolean zoomEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole activity, alongside the view's own keep-screen-on
        // flag set in attachVideoView.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_pdf_video);
        // Locks to landscape while still following the sensor between the two landscape
        // directions.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Binding only starts here; onServiceConnected is delivered later on the main thread,
        // after onCreate has set up the handler, fragments and views that attachVideoView uses.
        bindMediaService();
        registerDownloadReceiver();

        // Must run before the fragment setup because it also assigns fragmentManager, the handler,
        // the runnables and zoomEnabled, which initDataFragment and initVideoFragment read.
        readIntentExtras(savedInstanceState);

        initDataFragment();
        initVideoFragment();

        findViews();

        // register to receive single video download event
        EventBus.getDefault().register(this);
    }

    /**
     * Listens for the lesson download lifecycle and for the two commands other screens send to
     * pause or stop this full-screen video; onDestroy unregisters it through the same helper.
     */
    private void registerDownloadReceiver() {
        receiver2 = new DownloadEventReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lesson_download_wait");
        filter.addAction("lesson_download_start");
        filter.addAction("lesson_download_stop");
        filter.addAction("lesson_download_update_progress");
        filter.addAction("lesson_download_error");
        filter.addAction("download_stop");
        filter.addAction("pdf_fullscreen_video_pause");
        filter.addAction("pdf_fullscreen_video_stop");
        BroadcastHelper.registerReceiver(receiver2, filter);
    }

    /**
     * Reuses the fragment found by tag after recreation, so the subtitle tasks stored in it
     * survive; a new one is added only when none exists.
     */
    private void initDataFragment() {
        dataFragment = (ViewerDataFragment) fragmentManager.findFragmentByTag("frag_viewer_data_video");
        // add data fragment to keep subtitle tasks
        if (dataFragment == null) {
            dataFragment = new ViewerDataFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dataFragment, "frag_viewer_data_video");
            transaction.commit();
        }
    }

    /**
     * Looks up an existing toolbar fragment before creating one, so recreation keeps the same
     * instance; the listener is set in both cases because the previous activity instance is gone.
     */
    private void initVideoFragment() {
        videoFragment = DurationFormatter.findVideoFragment(fragmentManager);
        FragmentTransaction transaction = FragmentHelper2.beginTransaction(fragmentManager);
        if (videoFragment == null) {
            videoFragment = VideoToolbarFragment.newInstance(true, zoomEnabled);
            DurationFormatter.addVideoFragment(transaction, videoFragment);
        }
        videoFragment.setListener(this);

    }

    private void findViews() {
        videoContainer = (RelativeLayout) findViewById(R.id.pdf_video);
        subtitleTextView = (TextView) findViewById(R.id.tv_video_subtitle);
        subtitleView = findViewById(R.id.rl_video_subtitle);
        firstImageView = (ImageView) findViewById(R.id.iv_video_first_image);
    }

    /**
     * Besides reading extras it creates the handler, runnables and cue executor, so it runs once
     * per onCreate. The playback state comes from the bundle on recreation and from the intent on
     * first launch; for example a first launch with KEY_PLAY_STATE 1 and
     * KEY_CURRENT_MEDIA_POSITION 42000 starts as playing at 42 s, while after a rotation the
     * bundle's values are used.
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        subtitleEnabled = PrefUtils.isSubtitleEnabled();
        fragmentManager = getSupportFragmentManager();
        seekBarMax = getResources().getInteger(R.integer.seek_bar_max);
        ctrlSize = getResources().getDimension(R.dimen.btn_video_ctrl_size);
        handler = new Handler();
        hideToolbarRunnable = new HideToolbarRunnable();
        progressRunnable = new ProgressRunnable();
        executor = Executors.newCachedThreadPool();
        Intent intent = getIntent();
        hasSubtitle = intent.getIntExtra("KEY_HAS_SUBTITLE", 0);
        subtitleUrl = intent.getStringExtra("KEY_SUBTITLE_URL");

        bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        offlineRead = intent.getBooleanExtra("KEY_OFFLINE_READ", false);
        mediaId = intent.getIntExtra("KEY_MEDIA_ID", -1);

        linkId = intent.getIntExtra("KEY_LINK_ID", -1);
        imageUrl = intent.getStringExtra("KEY_IMAGE_URL");
        imageLocalPath = intent.getStringExtra("KEY_IMAGE_LOCAL_PATH");
        zoomEnabled = intent.getBooleanExtra("KEY_PDF_VIDEO_ZOOM", false);
        videoLocalPath = intent.getStringExtra("KEY_VIDEO_LOCAL_PATH");
        videoUrl = intent.getStringExtra("KEY_VIDEO_NTE_PATH");

        // duration and restorePlayOnResume are read only from the bundle; on first launch they
        // stay 0 and false until onPrepared and onPause fill them.
        if (savedInstanceState != null) {
            toolbarShown = savedInstanceState.getBoolean("KEY_TOOLBAR_SHOW", true);
            subtitleData = (Subtitle) savedInstanceState.getSerializable("KEY_SUBTITLE_DATA");
            playState = savedInstanceState.getInt("KEY_PLAY_STATE", 2);
            currentPosition = savedInstanceState.getInt("KEY_CURRENT_POSITION", 0);
            fileStatus = savedInstanceState.getInt("KEY_FILE_STATUS", 0);
            restorePlayOnResume = savedInstanceState.getBoolean("KEY_RESTORE_PLAY_VIDEO", false);
            duration = savedInstanceState.getInt("KEY_DURATION");
            videoSourceSet = savedInstanceState.getBoolean("KEY_IS_SET_DATA_SOURCE");
        } else {
            toolbarShown = true;
            subtitleData = null;
            // The defaults 2 and 0 make a launch without these extras start paused at the
            // beginning.
            playState = intent.getIntExtra("KEY_PLAY_STATE", 2);
            currentPosition = intent.getIntExtra("KEY_CURRENT_MEDIA_POSITION", 0);
            fileStatus = intent.getIntExtra("KEY_FILE_STATUS", 0);
            videoSourceSet = intent.getBooleanExtra("KEY_VIDEO_IS_SET_DATA_SOURCE", false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the hidden system UI every time the activity comes to the front, and resumes
        // the borrowed view if it is attached.
        ClickGuard.hideSystemUi(getWindow().getDecorView());

        if (videoView != null) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The position is read before suspend runs below, so the value saved is where playback
        // actually stood.
        if (videoView != null) {
            // record current position
            int position = videoView.getCurrentPosition();
            // A zero reading does not replace the stored position, so the last real position
            // survives a view that has not started or was already reset.
            if (position != 0) {
                currentPosition = position;
            }
        }

        // Only a playing video sets restorePlayOnResume; a paused one stays paused when the
        // activity returns.
        if (playState == 1) {
            restorePlayOnResume = true;
            pauseVideo();
            updateVideoControls();
        }
        stopProgressUpdate();
        if (videoView != null) {
            videoView.suspend();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // reattach retained subtitle tasks
        subtitleDownloadTask = getDataFragment().getSubtitleParseTask();
        // Each task is reattached only if the data fragment still holds it; the completion
        // callbacks clear these references when a task finishes.
        if (subtitleDownloadTask != null) {
            subtitleDownloadTask.setListener(this);
        }
        subtitleLoadTask = getDataFragment().getSubtitleLoadTask();
        if (subtitleLoadTask != null) {
            subtitleLoadTask.setListener(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("KEY_TOOLBAR_SHOW", toolbarShown);
        outState.putInt("KEY_CURRENT_POSITION", currentPosition);
        outState.putInt("KEY_FILE_STATUS", fileStatus);
        outState.putInt("KEY_PLAY_STATE", playState);
        outState.putSerializable("KEY_SUBTITLE_DATA", subtitleData);
        outState.putBoolean("KEY_RESTORE_PLAY_VIDEO", restorePlayOnResume);
        outState.putInt("KEY_DURATION", duration);
        outState.putBoolean("KEY_IS_SET_DATA_SOURCE", videoSourceSet);

        // Only detaches this activity from the running subtitle tasks without cancelling them, so
        // they keep running and can be reattached after recreation.
        cancelSubtitleTasks();
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate registered: the service binding, the receiver, the EventBus
        // subscription and all handler posts, then cancels the status task.
        if (mediaService != null) {
            // unbind media service
            unbindMediaService();
        }

        // unregister download event receiver
        BroadcastHelper.unregisterReceiver(receiver2);

        // unregister from download event
        EventBus.getDefault().unregister(this);

        // Passing null removes every pending runnable and message, including progress ticks and
        // the delayed subtitle steps.
        handler.removeCallbacksAndMessages(null);
        cancelStatusTask();

        // The view belongs to the service, so it is removed from this layout before the reference
        // is dropped.
        if (videoView != null && videoView.getParent() != null) {
            videoContainer.removeView(videoView);
        }
        videoView = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back, the zoom button and the return button all go through handleBackPress.
        handleBackPress();
    }

    public ViewerDataFragment getDataFragment() {
        return dataFragment;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ClickGuard.hideSystemUi(getWindow().getDecorView());
        }

        // Stored before the checks below so onPrepared can tell whether focus has already arrived.
        windowFocused = hasFocus;
        // A playing state restarts the view directly; this is how a video prepared before focus
        // arrived begins.
        if (playState == 1 && hasFocus) {
            firstImageView.setVisibility(View.INVISIBLE);
            if (videoView != null) {
                videoView.start();
            }
        }
        // The resume path for onPause: playVideo, then a seek back to the saved position and a
        // fresh tick chain. For example, paused by onPause at 42000 ms while playing, refocus
        // calls playVideo and seekTo(42000).
        if (restorePlayOnResume && windowFocused) {
            restorePlayOnResume = false;
            playVideo();
            updateVideoControls();
            if (videoView != null) {
                if (currentPosition != 0) {
                    videoView.seekTo(currentPosition);
                }
            }
            // update progress UI in 500 milliseconds
            scheduleProgressUpdate();
        }
    }

    /**
     * Passing false to scheduleHideToolbar only removes the pending hide and posts no new one.
     */
    private void refreshControls() {
        // switch between play and pause button
        updateVideoControls();
        // cancel pending auto hide of the toolbar
        scheduleHideToolbar(false);
    }

    @Override
    public void onTrackLoaded(int bookId, String subtitleUrl, Subtitle subtitleData) {
        // Completion of the parse task; its reference is cleared first so a later
        // loadSubtitleIfNeeded can start a new one.
        clearSubtitleDownloadTask();

        // Results for another book or URL, or arriving when the video has no subtitle, are
        // discarded.
        if (TextUtils.isEmpty(this.subtitleUrl) || hasSubtitle != 1 ||
                this.bookId != bookId || !this.subtitleUrl.equals(subtitleUrl)) {
            return;
        }

        // An empty item list is ignored, leaving any earlier subtitleData in place.
        if (subtitleData != null && !subtitleData.items.isEmpty()) {
            this.subtitleData = subtitleData;
            loadSubtitleCues();

        }
    }

    @Override
    public void onSubtitleError(int bookId, String subtitleUrl) {
        // A failed download only clears the load task reference, so the next loadSubtitleIfNeeded
        // call sees no task and tries again.
        clearSubtitleLoadTask();
    }

    @Override
    public void onSubtitleUrlChanged(int bookId, String subtitleUrl) {
        // Completion of the download step: the load task is cleared and, if the URL still matches,
        // parsing starts on the single executor and is stored in the data fragment for recreation.
        clearSubtitleLoadTask();

        if (TextUtils.isEmpty(this.subtitleUrl) || hasSubtitle != 1 || !this.subtitleUrl.equals(subtitleUrl)) {
            return;
        }

        subtitleDownloadTask = (SubtitleParseTask) new SubtitleParseTask(bookId, subtitleUrl, this).
                executeOnExecutor(BaseApplication.instance.singleExecutor);
        getDataFragment().setSubtitleParseTask(subtitleDownloadTask);
    }

    @Override
    public void onCueLoaded(SubtitleItem subtitleItem) {
        showSubtitleText(subtitleItem);
    }

    private void cancelStatusTask() {
        if (statusTask != null) {
            // cancel(true) may interrupt the database read; the reference is dropped because an
            // AsyncTask can execute only once, so a fresh one is needed next time.
            statusTask.cancel(true);
            statusTask = null;
        }
    }

    private void pauseVideo() {
        // Makes sure a source is set even after stopVideoPlayback cleared it; playState becomes 2
        // and ticks stop, while the buttons are left to callers.
        prepareVideoSource();
        if (videoView != null) {
            videoView.pause();
        }
        playState = 2;
        stopProgressUpdate();
    }

    private void playVideo() {
        prepareVideoSource();
        // hide the first frame image when the video plays
        firstImageView.setVisibility(View.INVISIBLE);
        if (videoView != null) {
            videoView.start();
        }
        // After starting, a position equal to duration means the video had ended, so it is
        // rewound. For example with duration 90000 and currentPosition 90000, resetVideoPosition
        // seeks to 0 and clears the progress bar.
        boolean atLastVideo = currentPosition == duration;
        // if the video is in the last position, clear the progress bar
        if (atLastVideo) {
            resetVideoPosition();
        }
        playState = 1;
        // start progress updates
        scheduleProgressUpdate();
    }

    private void resetVideoPosition() {
        prepareVideoSource();
        // Clears the stored position as well as the view's, so a following save or exit broadcast
        // reports 0.
        currentPosition = 0;
        if (videoView != null) {
            videoView.seekTo(0);
        }
        videoFragment.resetProgress();
    }

    private void updateVideoControls() {
        // playState 1 shows the pause button; any other value shows the play button.
        if (playState == 1) {
            videoFragment.showPauseButton();
        } else {
            videoFragment.resetPlayButton();
        }
    }

    @Override
    public void onZoomClick() {
        handleBackPress();
    }

    private void handleBackPress() {
        // With an empty fragment back stack, back means leaving full screen; otherwise the top
        // fragment is popped and the player stays.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    private void exitFullscreen() {
        // The superclass back handling runs first, then the state is broadcast while the fields
        // still hold their final values.
        super.onBackPressed();
        sendExitBroadcast();
    }

    private void sendExitBroadcast() {
        // The view is unhooked from this layout and from this activity's listeners before
        // reporting, so it no longer calls back here.
        videoContainer.removeView(videoView);
        detachVideoListeners();
        Intent intent = new Intent("com.bravano.vvportal.viewer.exist.fullscreen.video");
        // Carries play state, link id, position and toolbar visibility to receivers of the exit
        // action.
        intent.putExtra("KEY_MEDIA_PLAY_STATE", playState);
        intent.putExtra("KEY_MEDIA_LINK_ID", linkId);
        intent.putExtra("KEY_MEDIA_PLAY_POSITION", currentPosition);
        intent.putExtra("KEY_MEDIA_SHOW_TOOL_BAR", toolbarShown);
        BroadcastHelper.sendBroadcast(intent);

        // cancel ongoing subtitle tasks
        cancelSubtitleTasks();
        if (subtitleLoadTask != null) {
            subtitleLoadTask.cancel(true);
            clearSubtitleLoadTask();
        }
        if (subtitleDownloadTask != null) {
            subtitleDownloadTask.cancel(true);
            clearSubtitleDownloadTask();
        }

        BookManager.getInstance().clearBookCache(bookId);
    }

    /**
     * Detaches listeners without cancelling; shared by onSaveInstanceState and the exit path,
     * which cancels separately.
     */
    private void cancelSubtitleTasks() {
        if (subtitleDownloadTask != null) {
            subtitleDownloadTask.setListener(null);
        }
        if (subtitleLoadTask != null) {
            subtitleLoadTask.setListener(null);
        }
    }


    @Override
    public void onSingleTap() {
        toggleToolbar();
        // With false this cancels any pending auto-hide rather than scheduling one.
        scheduleHideToolbar(false);
    }

    private boolean toggleToolbar() {
        if (toolbarShown) {
            hideVideoFragment();
        } else {
            showVideoFragment();
        }
        // Returns the new visibility after the toggle.
        return toolbarShown;
    }


    private void hideVideoFragment() {
        if (videoFragment != null) {
            // The flag changes before the animation because animateSubtitleView picks its
            // direction from it; HideToolbarRunnable also calls this method.
            toolbarShown = false;
            FragmentTransaction transaction = FragmentHelper2.beginTransaction(fragmentManager);
            transaction.hide(videoFragment);
            transaction.commit();

            animateSubtitleView(toolbarShown);
        }
    }

    private void showVideoFragment() {
        if (videoFragment != null) {
            toolbarShown = true;
            FragmentTransaction transaction = FragmentHelper2.beginTransaction(fragmentManager);
            transaction.show(videoFragment);
            transaction.commit();

            animateSubtitleView(toolbarShown);
        }
    }

    private void slideSubtitleOut() {
        // Moves the subtitle from its current offset to minus the video view's top, which removes
        // the control-height lift while keeping it aligned with the video; 0 is used when no view
        // is attached.
        float videoTopOffSet = videoView != null ? videoView.getY() : 0;
        ObjectAnimator animator = ObjectAnimator.ofFloat(subtitleView, "translationY", subtitleView.getTranslationY(), -videoTopOffSet);
        animator.setDuration(300);
        animator.start();
    }

    private void loadSubtitleIfNeeded() {
        // The subtitle button is updated even when subtitles are switched off, so its visibility
        // always matches whether a track exists.
        if (TextUtils.isEmpty(subtitleUrl) || hasSubtitle != 1) {
            videoFragment.hideSubtitleButton();
        } else {
            videoFragment.showSubtitleButton();
            if (!subtitleEnabled) {
                return;
            }
            // already has data, load cues
            if (subtitleData != null && !subtitleData.items.isEmpty()) {
                loadSubtitleCues();
            } else {
                try {
                    // download the subtitle file if it is missing
                    File localFile = FilePaths.getSubtitleFile(bookId, subtitleUrl);
                    // A null file from FilePaths falls to the parse branch; only a non-null
                    // missing file triggers a download.
                    if (localFile != null && !localFile.exists()) {
                        // A task of each kind is started only when none is pending, so repeated
                        // calls do not stack tasks.
                        if (subtitleLoadTask == null) {
                            subtitleLoadTask = (SubtitleLoadTask) new SubtitleLoadTask(bookId, subtitleUrl, this).
                                    executeOnExecutor(BaseApplication.instance.singleExecutor);
                            getDataFragment().setSubtitleLoadTask(subtitleLoadTask);
                        }
                    } else {
                        // new parse task
                        if (subtitleDownloadTask == null) {
                            subtitleDownloadTask = (SubtitleParseTask) new SubtitleParseTask(bookId, subtitleUrl, this).
                                    executeOnExecutor(BaseApplication.instance.singleExecutor);
                            getDataFragment().setSubtitleParseTask(subtitleDownloadTask);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while resolving the file is printed and subtitles simply stay
                    // absent.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks up the cue for currentPosition on the cached pool; onCueLoaded then shows its text.
     * Called after parsing and while seeking so the text follows the position.
     */
    private void loadSubtitleCues() {
        if (!subtitleEnabled) {
            return;
        }
        if (TextUtils.isEmpty(subtitleUrl) || hasSubtitle == 0) {
            return;
        }
        (new SubtitleCueTask(subtitleData, currentPosition, this)).executeOnExecutor(executor);
    }

    private void showSubtitleText(SubtitleItem subtitleItem) {
        // A null item, such as a gap between cues, clears the text.
        if (subtitleItem != null) {
            subtitleTextView.setText(subtitleItem.text);
        } else {
            subtitleTextView.setText("");
        }
    }

    @Override
    public void onShareClick() {

    }

    @Override
    public void onPlaylistClick() {

    }

    @Override
    public void onSubtitleClick() {
        // Flips the flag, icon and view visibility and stores the choice; loading is triggered
        // only when turning subtitles on.
        if (subtitleEnabled) {
            subtitleEnabled = false;
            videoFragment.disableSubtitleIcon();
            hideSubtitleView();

        } else {
            subtitleEnabled = true;
            videoFragment.enableSubtitleIcon();
            showSubtitleView();

            loadSubtitleIfNeeded();
        }
        PrefUtils.setSubtitleEnabled(subtitleEnabled);
        refreshControls();
    }

    @Override
    public void onPlayClick() {
        // Toggles by playState: 1 pauses, any other value plays.
        if (playState == 1) {
            pauseVideo();
        } else {
            playVideo();
        }
        refreshControls();
    }

    @Override
    public void onStartSeek() {
        // Keeps the toolbar from auto-hiding while the user drags.
        cancelHideToolbar();
    }

    @Override
    public void onProgressChanged3(int i, boolean b) {
        // Converts the seek-bar value back to milliseconds and refreshes the subtitle cue while
        // dragging; the view itself is not moved until onStopSeek, and the boolean is not read.
        currentPosition = DurationFormatter.scale(i, seekBarMax, duration);
        loadSubtitleCues();
    }

    @Override
    public void onSeek(int seekPercent) {
        // Stored here and applied when the drag ends in onStopSeek.
        seekProgress = seekPercent;
    }

    @Override
    public void onNextClick() {

    }

    @Override
    public void onReturnClick() {
        handleBackPress();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The size listener is set on the player itself once it is ready, and the real duration
        // replaces any restored value.
        mediaPlayer.setOnVideoSizeChangedListener(this);
        if (videoView != null) {
            duration = videoView.getDuration();
        }
        // The bar is set from the restored position before any tick runs, so it does not show 0
        // first.
        int progress = DurationFormatter.scale(currentPosition, duration, seekBarMax);

        // update progress
        videoFragment.setProgress(progress);

        // if window already has focus and the video was playing, resume it immediately
        if (currentPosition != 0 && windowFocused && playState == 1) {
            if (videoView != null) {
                videoView.seekTo(currentPosition);
            }
            playVideo();
        }

        // update controls
        refreshControls();
        reportDuration();

        // set initial progress and update time
        scheduleProgressUpdate();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // show the play button and rewind
        pauseVideo();
        updateVideoControls();
        resetVideoPosition();
    }

    private void reportDuration() {
        if (videoView != null) {
            videoFragment.setTotalTime(videoView.getDuration());
        }
    }

    private void cancelHideToolbar() {
        handler.removeCallbacks(hideToolbarRunnable);
    }

    private void scheduleHideToolbar(boolean refreshUI) {
        // remove old message and send new if requested
        handler.removeCallbacks(hideToolbarRunnable);
        if (refreshUI) {
            handler.postDelayed(hideToolbarRunnable, 5000);
        }
    }

    private void scheduleProgressUpdate() {
        // Remove-then-post keeps a single tick chain even when called repeatedly; the first tick
        // follows after 500 ms.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 500);
    }

    private void stopProgressUpdate() {
        handler.removeCallbacks(progressRunnable);
    }

    class HideToolbarRunnable implements Runnable {
        @Override
        public void run() {
            hideVideoFragment();
        }
    }

    /**
     * One tick pushes the buffer level and playback position to the toolbar and re-posts itself
     * every 500 ms until both have reached seekBarMax.
     */
    class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            int bufferProgress = 0;
            if (videoView != null) {
                // The percentage is multiplied by 1000; for example 40 gives 40000, the value
                // compared with seekBarMax below.
                bufferProgress = videoView.getBufferPercentage() * 1000;
                videoFragment.setSecondaryProgress(bufferProgress);
            }

            // update progress
            int progress = 0;
            int position = 0;
            if (videoView != null) {
                position = videoView.getCurrentPosition();
            }

            // A zero reading, as before playback starts, falls back to currentPosition so the bar
            // does not jump to the start.
            if (position == 0) {
                position = currentPosition;
            }
            // A zero duration leaves progress at 0 rather than scaling against an unknown length.
            if (duration != 0) {
                progress = DurationFormatter.scale(position, duration, seekBarMax);
            }
            videoFragment.setProgress(progress);

            // schedule update
            if (bufferProgress < seekBarMax || progress < seekBarMax) {
                // update progress in 500 milliseconds
                handler.postDelayed(this, 500);
            }
        }
    }

    @Override
    public void onStopSeek() {
        // cancel pending auto hide of the toolbar
        scheduleHideToolbar(false);
        // seek to the chosen progress once the duration is known
        if (videoView != null && duration != 0) {
            // Applies the value saved by the last onSeek; the source is checked first because a
            // seek needs one. If playing, playVideo then restarts the tick chain.
            currentPosition = DurationFormatter.scale(seekProgress, seekBarMax, duration);

            prepareVideoSource();
            videoView.seekTo(currentPosition);
        }
        if (playState == 1) {
            playVideo();
        }
    }

    @Override
    public void onSubtitleLayoutChanged() {
        float videoTopOffSet = videoView != null ? videoView.getY() : 0;
        // With the toolbar shown the offset is set at once and the lift is re-evaluated; with it
        // hidden the subtitle slides from 0 to the video's top offset.
        if (toolbarShown) {
            // set offset manually when toolbar show
            subtitleView.setTranslationY(-videoTopOffSet);
            animateSubtitleView(toolbarShown);
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(subtitleView, "translationY", 0, -videoTopOffSet);
            animator.setDuration(300);
            animator.start();
        }
    }

    private void animateSubtitleView(boolean toolbarShown) {
        // top holds the subtitle view's bottom edge and bottom the space left below it on screen.
        int top = subtitleView.getBottom();
        int bottom = DeviceUtil.getScreenHeight() - top;

        if (toolbarShown) {
            // Lifting is skipped when the view is laid out and already has at least ctrlSize free
            // below. For example on a 1080 px screen with the edge at 1000, 80 px remain; with
            // ctrlSize 120 the subtitle is lifted to -120.
            if (top != 0 && !(bottom < ctrlSize)) {
                return;
            }
            ObjectAnimator ctrlAnimator = ObjectAnimator.ofFloat(subtitleView, "translationY",
                    subtitleView.getTranslationY(), -ctrlSize);
            ctrlAnimator.setDuration(300);
            ctrlAnimator.start();
            subtitleVisible = true;
        } else {
            // already hidden
            if (!subtitleVisible) {
                return;
            }
            slideSubtitleOut();
            subtitleVisible = false;
        }
    }

    private void refreshVideoFragment() {
        if (videoFragment != null) {
            // Resets the download label in the toolbar, used when a download is restarted.
            videoFragment.showDefaultDownloadText();
        }
    }

    private void updateFileStatus() {
        // The toolbar renders fileStatus itself; this only forwards the code.
        if (videoFragment == null) {
            return;
        }
        videoFragment.updateDownloadState(fileStatus);
    }

    @Override
    public void onDownloadClick() {
        // A running download (1) is paused to 2 and stopped; any other state, including error 5 or
        // done 3, becomes 1 and starts a download.
        if (fileStatus == 1) {
            fileStatus = 2;
            DataSyncManager.getInstance().stopLessonDownload(bookId, mediaId);
        } else {
            fileStatus = 1;
            DataSyncManager.getInstance().startLessonDownload(bookId, offlineRead, mediaId);
            refreshVideoFragment();
        }
        updateFileStatus();
    }

    private void clearSubtitleLoadTask() {
        // Clears both this field and the copy in the data fragment so recreation cannot reattach a
        // finished task.
        getDataFragment().setSubtitleLoadTask((SubtitleLoadTask) null);
        subtitleLoadTask = null;
    }

    private void clearSubtitleDownloadTask() {
        getDataFragment().setSubtitleParseTask((SubtitleParseTask) null);
        subtitleDownloadTask = null;
    }

    private void showSubtitleView() {
        subtitleView.setVisibility(View.VISIBLE);
    }

    private void hideSubtitleView() {
        subtitleView.setVisibility(View.INVISIBLE);
    }

    private void loadFirstImage() {
        // The 0, 0 size limits mean the image is not downscaled; on success it is saved for next
        // time and shown, while errors are ignored and the image view stays as it was.
        ImageRequest imageRequest = new ImageRequest(imageUrl, response -> {
            // save bitmap to local path
            saveBitmapToFile(imageLocalPath, response);
            firstImageView.setImageBitmap(response);
        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, error -> {

        });
        BaseApplication.instance.requestQueue.add(imageRequest);
    }

    /**
     * Writes the bitmap as JPEG at quality 80 on the single executor; an empty path skips the
     * work, and a null bitmap or unavailable storage ends the task early.
     */
    private void saveBitmapToFile(final String filePath, final Bitmap bitmap) {
        if ( TextUtils.isEmpty(filePath)) {
            return;
        }
        Runnable task = () -> {
            if (bitmap == null || !FilePaths.isStorageReady() ) {
                return;
            }

            File file = new File(filePath);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file.getAbsolutePath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                // The stream is closed in finally so a failed compress or flush still releases the
                // file.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        LogFiles.logError(e);
                    }
                }
            }
        };
        BaseApplication.instance.singleExecutor.execute(task);
    }


    class DownloadEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are dropped before any extras are read.
            if (null == action) {
                return;
            }
            int downloadBookId = intent.getIntExtra("KEY_BOOK_ID", -1);
            int downloadLinkId = intent.getIntExtra("KEY_MEDIA_ID", -1);
            switch (action) {
                case "lesson_download_wait":
                case "lesson_download_start":
                case "lesson_download_stop":
                case "lesson_download_error":
                    // Events for another book or media item are ignored.
                    if (downloadBookId != bookId || downloadLinkId != mediaId) {
                        return;
                    }
                    int status = 0;
                    // Maps the action to a status code: wait 4, start 1, stop 2, error 5.
                    switch (action) {
                        case "lesson_download_wait":
                            status = 4;
                            break;
                        case "lesson_download_start":
                            status = 1;
                            break;
                        case "lesson_download_stop":
                            status = 2;
                            break;
                        case "lesson_download_error":
                            status = 5;
                            break;
                    }
                    switch (status) {
                        case 2:
                            fileStatus = 2;
                            break;
                        case 1:
                            fileStatus = 1;
                            break;
                        case 4:
                            fileStatus = 4;
                            break;
                        case 5:
                            fileStatus = 5;
                            break;
                        default:
                            fileStatus = 0;
                    }
                    updateFileStatus();
                    break;
                case "lesson_download_update_progress":
                    if (downloadBookId != bookId || downloadLinkId != mediaId) {
                        return;
                    }
                    float progress = intent.getFloatExtra("KEY_SINGLE_VIDEO_PROGRESS", 0f);
                    updateDownloadProgress(progress);
                    break;
                case "download_stop":
                    // A general stop is matched on the book id alone, and a finished download (3)
                    // keeps its state instead of showing paused.
                    int bId = intent.getIntExtra("KEY_DOWNLOAD_ID", -1);
                    if (bId != bookId) {
                        return;
                    }
                    if (fileStatus == 3) {
                        return;
                    }
                    fileStatus = 2;
                    updateFileStatus();
                    break;
                case "pdf_fullscreen_video_pause":
                    int pdfVideoLinkId = intent.getIntExtra("KEY_LINK_ID", -1);
                    // Pause and stop commands apply only to this link id.
                    if (linkId == pdfVideoLinkId) {
                        pauseVideo();
                    }
                    break;
                case "pdf_fullscreen_video_stop":
                    int pdfVideoLinkId2 = intent.getIntExtra("KEY_LINK_ID", -1);
                    if (linkId == pdfVideoLinkId2) {
                        stopVideoPlayback();
                    }
                    break;
            }
        }

    }

    private void updateDownloadProgress(float progress) {
        if (videoFragment == null) {
            return;
        }
        // Values over 100 are clamped and the cast truncates; for example 57.8 shows "57%" and 120
        // shows "100%".
        if (progress > 100) {
            progress = 100;
        }
        videoFragment.setDownloadText(String.format("%d%%", (int) progress));
    }


    private void stopVideoPlayback() {
        pauseVideo();
        updateVideoControls();
        if (videoView != null) {
            // Clearing the flag makes the next play or pause call prepareVideoSource, which sets
            // the source again.
            videoView.stopPlayback();
            videoSourceSet = false;
        }
    }

    /**
     * Delivered on the main thread by EventBus; a matching completion sets state 3 and shows 100%.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOk(LessonDownloadEvent event) {
        if (event.bookId == bookId &&  event.mediaId == mediaId) {
            fileStatus = 3;
            updateFileStatus();
            updateDownloadProgress(100);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int i, int i1) {
        // Reads the size from the player itself rather than from the callback parameters.
        int height = mediaPlayer.getVideoHeight();
        int width = mediaPlayer.getVideoWidth();
        if (videoView != null) {
            // Hands the player's real dimensions to the view so it can size itself.
            videoView.setVideoSize(width, height);
        }
    }

    class MediaServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service returning its LocalBinder, which exposes the service
            // instance directly.
            PDFMediaService.LocalBinder binder = (PDFMediaService.LocalBinder) service;
            mediaService = binder.getService();
            attachVideoView();
            // Subtitle loading runs 500 ms after the view is attached; posted through the handler,
            // it is removed if onDestroy runs first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSubtitleIfNeeded();
                }
            }, 500);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mediaService = null;
        }
    }

    private void bindMediaService() {
        serviceConnection = new MediaServiceConnection();
        Intent musicServiceIntent = new Intent(this, PDFMediaService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; onDestroy unbinds through the
        // same connection.
        bindService(musicServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindMediaService() {
        unbindService(serviceConnection);
    }

    /**
     * Shows the first-frame image from the local file or the network, hides it when playback is
     * underway, then takes the service's view, adds it here, hooks up listeners and sets the
     * source.
     */
    private void attachVideoView() {
        // show the first frame image from the local file, or load it from the network
        if (!TextUtils.isEmpty(imageLocalPath)) {
            final File bmpFile = new File(imageLocalPath);
            if (bmpFile.exists()) {
                firstImageView.setImageURI(Uri.fromFile(bmpFile));
            } else {
                loadFirstImage();
            }
        }
        // A playing state or a position past zero means video frames should be visible rather than
        // the still image.
        if (playState == 1 || currentPosition > 0) {
            firstImageView.setVisibility(View.INVISIBLE);
        }

        // Without a service or view the method stops after the image setup, leaving no listeners
        // attached.
        if (mediaService == null) {
            return;
        }
        videoView = mediaService.getVideoView();
        if (videoView == null) {
            return;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);
        // Index 0 puts the video below the subtitle and image views, which are drawn after it.
        videoContainer.addView(videoView, 0);
        videoView.setKeepScreenOn(true);
        // These four listeners are removed again by detachVideoListeners when leaving full screen.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setFSVVGestureListener(this);
        videoView.setVideoSizeChangeListener(this);

        prepareVideoSource();

        updateVideoControls();
        updateFileStatus();
        // 更新下载按钮UI状态
        startStatusTask();

        // Subtitle visibility is applied 500 ms later on the handler, following the stored
        // preference.
        handler.postDelayed(() -> {
            // show or hide the subtitle view
            if (subtitleEnabled) {
                showSubtitleView();
            } else {
                hideSubtitleView();
            }
        }, 500);
    }

    private void prepareVideoSource() {
        // Skips when no view is attached or a source is already set, so repeated calls from play,
        // pause and seek do not reload the video.
        if (videoView == null || videoSourceSet) {
            return;
        }

        // A downloaded file that exists is preferred; otherwise videoUrl is parsed as a URI.
        if (!TextUtils.isEmpty(videoLocalPath) && new File(videoLocalPath).exists()) {
            videoView.setVideoPath(videoLocalPath);
        } else {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }

        videoSourceSet = true;
    }

    private void detachVideoListeners() {
        if (videoView != null) {
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setFSVVGestureListener(null);
            videoView.setVideoSizeChangeListener(null);
        }
    }

    private void startStatusTask() {
        // Any earlier task is cancelled first so only one status read is in flight.
        cancelStatusTask();

        statusTask = new StatusLoadTask();
        statusTask.executeOnExecutor(BaseApplication.instance.singleExecutor);
    }

    /**
     * Reads the lesson's download status from the course database in the background and shows it
     * on the main thread.
     */
    private class StatusLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            DbConnection dbConnection = CourseDatabase.getInstance().openDatabase();
            try {
                fileStatus = BookDatabaseManager.getInstance().getLessonFileStatus(dbConnection, bookId, mediaId);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                // Closing in finally keeps each open paired with a close even when the query
                // throws.
                CourseDatabase.getInstance().closeDatabase();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A result that arrives after the activity is destroyed is not applied to the toolbar.
            if (!isDestroyed()) {
                updateFileStatus();
            }
        }
    }
}
