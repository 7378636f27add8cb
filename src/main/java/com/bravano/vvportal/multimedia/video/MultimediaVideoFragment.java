/*
 * Shows a video on a TextureView inside MultimediaVideoView, hands its Surface to the hosting
 * MultimediaActivity, and draws the playback controls: play/pause, next, seek bar, subtitles,
 * download buttons, normal/full-screen switching and an ad countdown. The activity drives the
 * fragment through its public update methods such as updatePlayback, updateDownloadLabel and
 * setVideoSize, and user actions are sent back to the activity. Whether the toolbar is shown is
 * held in toolbarShown. ObjectAnimators animate it, and a HideToolbarTask posted on hideHandler
 * hides it again 5 s after each interaction. Most methods use the activity field without a null
 * check, so they need the fragment to be attached. Toolbar, background and video-size state
 * survive recreation through onSaveInstanceState and restoreState.
 */
package com.bravano.vvportal.multimedia.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.listener.MultimediaVideoCallback;
import com.bravano.vvportal.preference.PrefUtils;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.PlaybackUtils;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import java.util.Locale;

/**
 * Acts as the seek bar's change listener and as the callback given to the video view, which
 * reports subtitle layout changes through onSubtitleLayoutChanged.
 */
public class MultimediaVideoFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, MultimediaVideoCallback {
    /**
     * Set from getActivity() in onAttachContext and set to null in onDetach.
     */
    private MultimediaActivity activity;
    private Unbinder unbinder;
    /**
     * Wraps the TextureView's SurfaceTexture and is created in onSurfaceTextureAvailable. It is
     * not cleared when the texture is destroyed, so attachSurface sends the last one created.
     */
    private Surface surface;
    /**
     * True from onSurfaceTextureAvailable until onSurfaceTextureDestroyed, and read by the
     * activity through isSurfaceReady.
     */
    private boolean surfaceReady = false;

    /**
     * Passing null detaches the player from the view, as the texture-destroyed callback does.
     */
    private void setPlayerSurface(Surface surface) {
        activity.setVideoSurface(surface);
    }

    /*
    Subtitle
     */
    private boolean subtitleShifted;
    @BindView(R.id.tv_multimedia_video_ad_timer)
    TextView tvADTimer;
    @BindView(R.id.tv_multimedia_video_ad_timer_skip)
    TextView tvADTimerSkip;
    @BindView(R.id.group_multimedia_video_ad_timer)
    Group groupADTimer;
    @BindView(R.id.btn_multimedia_video_ad_zoom)
    ImageView btnADZoom;

    /**
     * Last video size from setVideoSize. It is saved and restored so onCreateView can lay out
     * again, and it stays 0 until known; layoutVideo ignores a zero size.
     */
    private int videoWidth;
    private int videoHeight;

    @BindView(R.id.root_multimedia_video)
    View rootView;
    @BindView(R.id.surface_multimedia_video)
    MultimediaVideoView surfaceParent;

    @BindView(R.id.rl_multimedia_video_full_header)
    View rlFullHeader;

    @BindView(R.id.btn_multimedia_video_return)
    View btnReturn;
    @BindView(R.id.tv_multimedia_video_full_title)
    TextView tvFullTitle;

    @BindView(R.id.rl_multimedia_video_full_footer)
    View rlFullFooter;
    @BindView(R.id.tv_multimedia_video_cur_time)
    TextView tvCurTime;
    @BindView(R.id.tv_multimedia_video_total_time)
    TextView tvTotalTime;
    @BindView(R.id.rl_multimedia_video_footer)
    View rlFooter;
    @BindView(R.id.rl_multimedia_video_subtitle)
    View rlSubtitle;
    @BindView(R.id.tv_multimedia_video_subtitle)
    TextView tvSubtitle;
    @BindView(R.id.btn_multimedia_video_play)
    ImageView btnPlay;
    @BindView(R.id.btn_multimedia_video_zoom_out)
    ImageView btnZoomOut;
    @BindView(R.id.btn_multimedia_video_zoom_in)
    ImageView btnZoomIn;
    @BindView(R.id.btn_multimedia_video_subtitle)
    ImageView btnSubtitle;
    @BindView(R.id.btn_multimedia_video_full_subtitle)
    ImageView btnFullSubtitle;
    @BindView(R.id.btn_multimedia_video_next)
    ImageView btnNext;
    @BindView(R.id.tv_multimedia_video_download_bot)
    TextView tvDownloadBot;
    @BindView(R.id.tv_multimedia_video_download_top)
    TextView tvDownloadTop;
    @BindView(R.id.btn_multimedia_video_download_bot)
    ImageView btnDownloadBot;
    @BindView(R.id.btn_multimedia_video_download_top)
    ImageView btnDownloadTop;
    @BindView(R.id.rl_multimedia_video_download_bot)
    RelativeLayout rlDownloadBot;
    @BindView(R.id.sb_multimedia_video)
    SeekBar seekBar;

    /**
     * Null check covers animators that initAnimators has not created yet.
     */
    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    /*
    Timer
     */
    private Handler handler;
    /**
     * Posted on hideHandler by scheduleHide, which removes any earlier copy first, so at most one
     * hide is pending.
     */
    private HideToolbarTask hideTask;
    private Handler hideHandler;

    /**
     * False on a fresh creation. After recreation it is read from the saved state and defaults to
     * true when the key is absent.
     */
    private boolean toolbarShown;
    /**
     * Loaded from PrefUtils on every creation and saved back whenever the subtitle button toggles
     * it.
     */
    public boolean subtitleOn;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multimedia_video, container, false);

        unbinder = ButterKnife.bind(this, v);

        // Consumes every touch on the root so it does not reach views underneath the fragment.
        v.setOnTouchListener((v1, event) -> true);

        restoreState(savedInstanceState);

        initAnimators();

        // reset is true only on a fresh creation, which puts the toolbar in its hidden position
        // with no animation.
        initViews(savedInstanceState == null);

        if (savedInstanceState != null) {
            // On recreation the video view is resumed and the texture listener is reinstalled on
            // it.
            resumeVideo();
        }

        setupListeners();

        // Listeners are attached here because the animators only exist after initAnimators.
        addAnimatorListeners();

        // After recreation this uses the restored size. On a fresh creation both sizes are 0, so
        // it returns at once.
        layoutVideo(videoWidth, videoHeight);
        return v;
    }

    private void initAnimators() {
        // The margins are subtracted from the screen height in the normal layout, and the header
        // and footer heights are how far the full-screen bars slide off screen.
        bottomMargin = getResources().getDimensionPixelSize(R.dimen.vp_multimedia_margin_b_plus);
        topMargin = getResources().getDimensionPixelSize(R.dimen.vp_multimedia_margin_t_plus_title);
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        footerFullHeight = getResources().getDimensionPixelSize(R.dimen.rl_multimedia_footerfullscreen_h);

        // In the normal layout only the footer is used, and it fades over 300 ms.
        fadeInFooter = ObjectAnimator.ofFloat(rlFooter, "alpha", 0.0F, 1F).setDuration(300);
        fadeOutFooter = ObjectAnimator.ofFloat(rlFooter, "alpha", 1F, 0.0f).setDuration(300);

        // In full screen the footer slides down by its own height and the header slides up by the
        // title bar height.
        slideInFullFooter = ObjectAnimator.ofFloat(rlFullFooter, "translationY", footerFullHeight, 0F).setDuration(300);
        slideOutFullFooter = ObjectAnimator.ofFloat(rlFullFooter, "translationY", 0F, footerFullHeight).setDuration(300);

        slideInFullHeader = ObjectAnimator.ofFloat(rlFullHeader, "translationY", -titleBarHeight, 0F).setDuration(300);
        slideOutFullHeader = ObjectAnimator.ofFloat(rlFullHeader, "translationY", 0F, -titleBarHeight).setDuration(300);
    }

    public void pauseVideo() {
        // The null check lets this be called when no view is bound.
        if (surfaceParent != null) surfaceParent.pause();
    }

    /**
     * Unlike pauseVideo, this has no null check, so it needs the views to be bound. It also
     * reinstalls the texture listener.
     */
    public void resumeVideo() {
        surfaceParent.resume();
        setupTextureListener();
    }

    public void clearSubtitle() {
        tvSubtitle.setText("");
    }

    /**
     * A null item clears the line instead of leaving the previous subtitle on screen.
     */
    public void setSubtitleText(SubtitleItem item) {
        if (item != null) {
            tvSubtitle.setText(item.text);
        } else {
            tvSubtitle.setText("");
        }
    }

    /**
     * Lays out again with the stored size, for example after the layout mode or screen size
     * changes.
     */
    public void applyVideoSize() {
        layoutVideo(videoWidth, videoHeight);
    }

    /**
     * Places the bottom download group to the start of the zoom-in button when the track's
     * subtitleState is 0, and otherwise to the start of the subtitle button. The old rule is
     * removed first so only one anchor remains.
     */
    public void updateDownloadLayout() {
        MediaItem2 item = activity.getCurrentTrack();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlDownloadBot.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.START_OF);
        layoutParams.addRule(RelativeLayout.START_OF,
                (item != null && item.subtitleState == 0) ? R.id.btn_multimedia_video_zoom_in : R.id.btn_multimedia_video_subtitle);
    }

    public void showDownloadState() {
        showDownloadButtons();
        btnDownloadBot.setImageResource(R.mipmap.btn_multimedia_video_download);
        btnDownloadTop.setImageResource(R.mipmap.btn_multimedia_video_download);
    }

    /**
     * Hides only the two buttons. The labels are handled by updateDownloadLabel.
     */
    public void hideDownloadState() {
        btnDownloadBot.setVisibility(View.INVISIBLE);
        btnDownloadTop.setVisibility(View.INVISIBLE);
    }

    public void showDownloadStop() {
        showDownloadButtons();
        btnDownloadBot.setImageResource(R.mipmap.btn_multimedia_video_download_stop);
        btnDownloadTop.setImageResource(R.mipmap.btn_multimedia_video_download_stop);
    }

    /**
     * When the activity reports playing, the pause icon is shown and the video view runs;
     * otherwise the play icon is shown and the video view is paused.
     */
    public void updatePlayButton() {
        if (activity.isPlaying()) {
            btnPlay.setImageResource(R.mipmap.btn_multimedia_pause);
            resumeVideo();
        } else {
            btnPlay.setImageResource(R.mipmap.btn_multimedia_play);
            pauseVideo();
        }
    }

    /**
     * When isPlaybackReady is false, this shows the times, the buffer progress and the download
     * state, hides the ad zoom button and falls through to hide the ad group. When it is true, the
     * ad zoom button is shown. If the ad timer is also enabled, the skip label follows
     * resetLoginState and the method returns early, leaving the ad group as it was; otherwise the
     * ad group is hidden.
     */
    public void updatePlayback(MediaItem2 item, int curPos, int bufferProgress) {
        setTitle(item.title);
        updatePlayButton();
        if (!activity.isPlaybackReady()) {
            PlaybackUtils.showTime(tvCurTime, curPos);
            PlaybackUtils.showTime(tvTotalTime, item.duration);
            // bufferProgress sets the primary progress of the seek bar, not the secondary one.
            setProgress(bufferProgress);

            // State 3 hides the buttons, states 1 and 4 show the stop icon, and every other state
            // shows the download icon.
            switch (item.downloadState) {
                case 3:
                    hideDownloadState();
                    break;
                case 1:
                case 4:
                    showDownloadStop();
                    break;
                default:
                    showDownloadState();
                    break;
            }
            updateDownloadLabel();

            btnADZoom.setVisibility(View.GONE);
        } else {
            btnADZoom.setVisibility(View.VISIBLE);
            if (activity.isAdTimerEnabled()) {
                if (activity.resetLoginState()) {
                    tvADTimerSkip.setVisibility(View.VISIBLE);
                } else {
                    tvADTimerSkip.setVisibility(View.GONE);
                }
                return;
            }
        }
        groupADTimer.setVisibility(View.GONE);
    }

    /**
     * Called only when subtitles are switched on, not when they are switched off.
     */
    private SubtitleToggleListener listener;

    public void setSubtitleToggleListener(SubtitleToggleListener listener) {
        this.listener = listener;
    }

    private void showDownloadText() {
        tvDownloadBot.setVisibility(View.VISIBLE);
        tvDownloadTop.setVisibility(View.VISIBLE);
    }

    private void setDownloadText(String text) {
        showDownloadText();
        ViewUtils.setText(tvDownloadBot, text);
        ViewUtils.setText(tvDownloadTop, text);
    }

    /**
     * Does nothing without a current track. State 1 shows the progress as a percentage, so
     * downloadProgress 42 gives "42%". States 4, 2 and 5 show fixed strings, and any other state
     * hides both label text views.
     */
    public void updateDownloadLabel() {
        MediaItem2 item = activity.getCurrentTrack();
        if (item == null) {
            return;
        }
        String text;
        switch (item.downloadState) {
            case 1:
                text = String.format(Locale.getDefault(), "%d%%", item.downloadProgress);
                break;
            case 4:
                text = getResources().getString(R.string.sts_18001);
                break;
            case 2:
                text = getResources().getString(R.string.sts_14010);
                break;
            case 5:
                text = getResources().getString(R.string.sts_18007);
                break;
            default:
                hideDownloadButtons();
                return;
        }
        setDownloadText(text);
    }

    private void hideDownloadButtons() {
        tvDownloadBot.setVisibility(View.INVISIBLE);
        tvDownloadTop.setVisibility(View.INVISIBLE);
    }

    private void showDownloadButtons() {
        btnDownloadBot.setVisibility(View.VISIBLE);
        btnDownloadTop.setVisibility(View.VISIBLE);
    }

    /**
     * Syncs the subtitle icons, layout mode and background. Each of the three bars consumes its
     * touches so taps on empty bar space do not reach the views beneath.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews(boolean reset) {
        updateSubtitleVisibility();
        updateLayoutMode(reset);
        updateBackground();
        rlFullHeader.setOnTouchListener((v, event) -> true);
        rlFullFooter.setOnTouchListener((v, event) -> true);
        rlFooter.setOnTouchListener((v, event) -> true);

    }

    private void setupListeners() {
        setupTextureListener();
        surfaceParent.setVideoViewSizeChangeListener(this);
        // Taps on the video toggle the toolbar only while isPlaybackReady is false. Showing the
        // toolbar schedules a hide inside animateToolbar.
        surfaceParent.setVideoViewGestureListener(() -> {
            if (!activity.isPlaybackReady()) {
                toggleToolbar();
                // a visible toolbar hides itself again later, a hidden one needs no pending hide
                if (!toolbarShown) {
                    cancelHide();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
    }

    @OnClick(R.id.tv_multimedia_video_ad_timer_skip)
    public void onADSkipClick() {
        activity.cancelCountdown();
    }

    /**
     * Records on the activity that zoom was clicked and that the target is portrait, then lets
     * ClickGuard apply it. The return button in the full-screen header leads here too.
     */
    @OnClick({R.id.btn_multimedia_video_zoom_in, R.id.btn_multimedia_video_return})
    public void realZoomInClick() {
        activity.realZoomClicked = true;
        activity.realZoomOrientation = Configuration.ORIENTATION_PORTRAIT;
        ClickGuard.applyRealZoom(activity);
        resetHideTimer();
    }

    /**
     * Same as realZoomInClick but with a landscape target, and it goes through
     * ClickGuard.clearRealZoom.
     */
    @OnClick(R.id.btn_multimedia_video_zoom_out)
    public void realZoomOutClick() {
        activity.realZoomClicked = true;
        activity.realZoomOrientation = Configuration.ORIENTATION_LANDSCAPE;
        ClickGuard.clearRealZoom((Activity) activity);
        resetHideTimer();
    }

    /**
     * The arguments bundle is empty; the fragment takes all its data from the activity.
     */
    public static MultimediaVideoFragment newInstance() {
        Bundle args = new Bundle();
        MultimediaVideoFragment fragment = new MultimediaVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by layoutVideo. It is false only when the video is narrower than the area, which turns
     * the video view's background black. It is also saved and restored.
     */
    private boolean backgroundVisible;

    /*
    Fade animators
     */
    private ObjectAnimator fadeInFooter;
    private ObjectAnimator fadeOutFooter;

    /*
    Tool bar animators
     */
    private ObjectAnimator slideInFullFooter;
    private ObjectAnimator slideOutFullFooter;

    private ObjectAnimator slideInFullHeader;
    private ObjectAnimator slideOutFullHeader;

    private int titleBarHeight;
    private int footerFullHeight;

    private int bottomMargin;
    private int topMargin;

    private void restoreState(Bundle savedInstanceState) {
        subtitleOn = PrefUtils.getSubtitleOn();
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState. Missing boolean keys fall back
            // to true.
            toolbarShown = savedInstanceState.getBoolean("KEY_TOOLBAR_SHOW", true);
            backgroundVisible = savedInstanceState.getBoolean("KEY_BG", true);
            videoWidth = savedInstanceState.getInt("KEY_VIDEO_W");
            videoHeight = savedInstanceState.getInt("KEY_VIDEO_H");
        } else {
            toolbarShown = false;
            backgroundVisible = true;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A Handler built with no arguments uses the looper of the thread running onCreate, so the
        // hide task runs on that thread.
        handler = new Handler();
        hideHandler = new Handler();
        hideTask = new HideToolbarTask();
    }

    private void updateBackground() {
        surfaceParent.setBackgroundColor(backgroundVisible ? Color.TRANSPARENT : Color.BLACK);
    }

    /**
     * The subtitle is repositioned after the flag changes because updateSubtitlePosition reads
     * toolbarShown.
     */
    private void showToolbar() {
        toolbarShown = true;
        animateToolbar(false);
        updateSubtitlePosition();
    }

    /**
     * reset true forces the hidden state at once, with no animation, whatever toolbarShown holds.
     * Otherwise the toolbar is animated toward toolbarShown. orientationMode 0 fades the normal
     * footer, and any other mode slides the full-screen header and footer. Showing the toolbar
     * also starts the auto-hide countdown.
     */
    private void animateToolbar(boolean reset) {
        if (toolbarShown && !reset) {
            if (activity.orientationMode == 0) {
                fadeInFooter.start();
            } else {
                slideInFullHeader.start();
                slideInFullFooter.start();
            }
            scheduleHide();
        } else {
            if (activity.orientationMode == 0) {
                if (reset) {
                    rlFooter.setAlpha(0F);
                } else {
                    fadeOutFooter.start();
                }
            } else {
                if (reset) {
                    rlFullHeader.setTranslationY(-titleBarHeight);
                } else {
                    slideOutFullHeader.start();
                }
                if (reset) {
                    rlFullFooter.setTranslationY(footerFullHeight);
                } else {
                    slideOutFullFooter.start();
                }
            }
        }
    }

    /**
     * If the video view has no TextureView yet, no listener is installed and the surface is never
     * delivered from here.
     */
    private void setupTextureListener() {
        TextureView textureView = surfaceParent.getTextureView();
        if (textureView != null) {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // A new Surface is made for each available texture and handed straight to the
                    // player.
                    surface = new Surface(surfaceTexture);
                    surfaceReady = true;
                    setPlayerSurface(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    surfaceReady = false;
                    setPlayerSurface(null);
                    releaseVideo();
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                }
            });
        }
    }

    public void releaseVideo() {
        if (surfaceParent != null) surfaceParent.release();
    }

    public interface SubtitleToggleListener {
        void onSubtitleToggled();
    }

    /**
     * An inner class so it can call the fragment's hideToolbar.
     */
    class HideToolbarTask implements Runnable {

        @Override
        public void run() {
            hideToolbar();
        }
    }

    /**
     * The normal layout leaves a top margin for the title and a bottom margin for the controls,
     * over a transparent root. Full screen removes both margins and paints the root black.
     */
    private void setNormalLayout() {
        ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).setMargins(0, topMargin, 0, bottomMargin);
        rootView.setBackgroundColor(Color.TRANSPARENT);
    }

    private void setFullScreenLayout() {
        ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).setMargins(0, 0, 0, 0);
        rootView.setBackgroundColor(Color.BLACK);
    }

    @OnClick(R.id.btn_multimedia_video_next)
    void nextClick() {
        activity.playNext();
        resetHideTimer();
    }

    @OnClick(R.id.btn_multimedia_video_play)
    void playClick() {
        activity.onPlayPauseClick();
        resetHideTimer();
    }


    /**
     * Called after every control interaction, so the toolbar stays visible for 5 s after the last
     * touch.
     */
    public void resetHideTimer() {
        scheduleHide();
    }

    /**
     * Footer buttons are disabled while the footer fades in and enabled when the fade ends or is
     * cancelled. During a fade-out they stay disabled through the end, so a hidden footer cannot
     * be clicked. Only the normal-layout fades have listeners.
     */
    private void addAnimatorListeners() {
        fadeInFooter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableButtons();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                enableButtons();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                enableButtons();
            }
        });
        fadeOutFooter.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                disableButtons();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                disableButtons();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                disableButtons();
            }
        });
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public void attachSurface() {
        activity.setVideoSurface(surface);
    }

    /**
     * The size is stored so applyVideoSize, recreation and the saved state can reuse it.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        layoutVideo(width, height);
    }

    /**
     * Fits the video into the area while keeping its aspect ratio. Full screen with a 2340x1080
     * area and a 1280x720 video: 1.78 < 2.17, so the width becomes 1080*1280/720 = 1920 and the
     * background turns black. A 1920x800 video gives 2.4 > 2.17, so the height becomes
     * 2340*800/1920 = 975. Equal ratios fill the area. An unfinished ad also shows the ad timer
     * and rebuilds the views.
     */
    public void layoutVideo(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        // orientationMode 1 uses the whole screen height. Other modes subtract the margins kept
        // for the title and the controls.
        float height2 = activity.orientationMode == 1 ? DeviceUtil.getScreenHeight() : DeviceUtil.getScreenHeight() - bottomMargin - topMargin;
        float width2 = DeviceUtil.getScreenWidth();

        // Starts true on each call, and only the narrower-video branch clears it.
        backgroundVisible = true;

        // fit the video into the available area while keeping its aspect ratio
        if (height2 != 0 && width2 != 0) {
            float ratio1 = width * 1.0f / height;
            float ratio2 = width2 * 1.0f / height2;

            if (ratio1 < ratio2) {
                backgroundVisible = false;
                width2 = (height2 * width) / height;
            } else if (ratio1 > ratio2) {
                height2 = (width2 * height) / width;
            }
        }
        setSurfaceParentSize((int) width2, (int) height2);
        updateBackground();

        MediaItem2 item = activity.getCurrentTrack();
        Book book = activity.getPlaybackInfo();

        if (item != null && book != null && !item.adFinished && book.hasAd()) {
            showADTimer();
            // Whatever cancelDataTask returns is used as the reset flag, deciding whether the
            // toolbar snaps hidden.
            initViews(activity.cancelDataTask());
        }

    }

    public void showSubtitleButtons(){
        btnSubtitle.setVisibility(View.VISIBLE);
        btnFullSubtitle.setVisibility(View.VISIBLE);
    }

    public void hideSubtitleButtons(){
        btnSubtitle.setVisibility(View.GONE);
        btnFullSubtitle.setVisibility(View.INVISIBLE);
    }

    public void showADTimer() {
        groupADTimer.setVisibility(View.VISIBLE);
    }

    public void hideADTimer() {
        groupADTimer.setVisibility(View.GONE);
    }

    /**
     * Makes the ad group visible if needed and writes curPos into the ad_timer format string.
     */
    public void updateADTimer(int curPos) {
        if (groupADTimer.getVisibility() != View.VISIBLE) groupADTimer.setVisibility(View.VISIBLE);
        tvADTimer.setText(getString(R.string.ad_timer, curPos));
    }

    private void setSurfaceParentSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = surfaceParent.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        surfaceParent.setLayoutParams(layoutParams);
    }

    /**
     * Removing before posting restarts the 5000 ms countdown instead of adding a second hide.
     */
    private void scheduleHide() {
        hideHandler.removeCallbacks(hideTask);
        hideHandler.postDelayed(hideTask, 5000);
    }

    private void hideToolbar() {
        toolbarShown = false;
        animateToolbar(false);
        updateSubtitlePosition();
    }

    /**
     * space is the gap between the subtitle's bottom and the video view's bottom. With the toolbar
     * shown and a subtitle that is not laid out yet (bottom 0), or a gap smaller than the footer,
     * it is lifted. For example, bottom 900, video bottom 1000 and footer 150 give 100 < 150, so
     * it moves up. When the toolbar hides, it drops back only if it was lifted.
     */
    private void updateSubtitlePosition() {
        int top = rlSubtitle.getBottom();
        int bottom = surfaceParent.getBottom();

        int space = bottom - top;

        if (toolbarShown) {
            if (top == 0 || space < activity.getFooterHeight()) {
                moveSubtitleUp();
                subtitleShifted = true;
            }
        } else if (subtitleShifted) {
            moveSubtitleDown();
            subtitleShifted = false;
        }
    }

    /**
     * Mode 0 is the normal layout with the small footer; any other mode is full screen with its
     * header and footer. The zoom state written to the activity is what onADZoomClick reads.
     */
    public void updateLayoutMode(boolean reset) {
        if (activity.orientationMode == 0) {
            setNormalLayout();
            rlFullHeader.setVisibility(View.INVISIBLE);
            rlFullFooter.setVisibility(View.INVISIBLE);
            rlFooter.setVisibility(View.VISIBLE);
            btnADZoom.setImageResource(R.mipmap.ic_book_ad_zoom_in);
            activity.setZoomedIn(false);
        } else {
            setFullScreenLayout();
            rlFullHeader.setVisibility(View.VISIBLE);
            rlFullFooter.setVisibility(View.VISIBLE);
            rlFooter.setVisibility(View.INVISIBLE);
            btnADZoom.setImageResource(R.mipmap.ic_book_ad_zoom_out);
            activity.setZoomedIn(true);
        }
        animateToolbar(reset);
    }

    public void setTitle(String title) {
        ViewUtils.setText(tvFullTitle, title);
    }

    public void setCurrentTime(int curPos) {
        PlaybackUtils.showTime(tvCurTime, curPos);
    }

    public void setTotalTime(int totalTime) {
        PlaybackUtils.showTime(tvTotalTime, totalTime);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    /**
     * Keys must match those read in restoreState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_TOOLBAR_SHOW", toolbarShown);
        outState.putInt("KEY_VIDEO_W", videoWidth);
        outState.putInt("KEY_VIDEO_H", videoHeight);
        outState.putBoolean("KEY_BG", backgroundVisible);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroyView() {
        // Pending hides are removed first so hideTask cannot touch views after unbinding.
        // Animators are cancelled before unbind because their cancel listeners check the bound
        // buttons.
        handler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        cancelAnimator(fadeInFooter);
        cancelAnimator(fadeOutFooter);
        cancelAnimator(slideInFullFooter);
        cancelAnimator(slideOutFullFooter);
        cancelAnimator(slideInFullHeader);
        cancelAnimator(slideOutFullHeader);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Turning subtitles on notifies the listener, and turning them off does not. Either way the
     * choice is saved to PrefUtils and the icons and subtitle area are refreshed.
     */
    @OnClick({R.id.btn_multimedia_video_subtitle, R.id.btn_multimedia_video_full_subtitle})
    void onSubtitleClick() {
        if (subtitleOn) {
            subtitleOn = false;
        } else {
            subtitleOn = true;
            if (listener != null) {
                listener.onSubtitleToggled();
            }
        }

        PrefUtils.saveSubtitleOn(subtitleOn);
        updateSubtitleVisibility();
        resetHideTimer();
    }

    private void updateSubtitleVisibility() {
        if (subtitleOn) {
            btnSubtitle.setImageResource(R.mipmap.btn_multimedia_video_subtitle_selected);
            btnFullSubtitle.setImageResource(R.mipmap.btn_multimedia_video_subtitle_selected);
            rlSubtitle.setVisibility(View.VISIBLE);
        } else {
            btnSubtitle.setImageResource(R.mipmap.btn_multimedia_video_subtitle_def);
            btnFullSubtitle.setImageResource(R.mipmap.btn_multimedia_video_subtitle_def);
            rlSubtitle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When a track is in download state 1 or 4, where the stop icon shows, recordTrackChange runs;
     * any other state runs recordPlayEvent. With no track only the hide timer restarts.
     */
    @OnClick({R.id.btn_multimedia_video_download_bot, R.id.btn_multimedia_video_download_top})
    void downloadClick() {
        MediaItem2 item = activity.getCurrentTrack();
        if (item != null) {
            switch (item.downloadState) {
                case 1:
                case 4:
                    activity.recordTrackChange(item);
                    break;
                default:
                    activity.recordPlayEvent(item);
                    break;
            }
        }
        resetHideTimer();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are forwarded, so setProgress calls from updatePlayback are not
        // sent back to the activity.
        if (fromUser) {
            activity.onProgressChanged(seekBar, progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Auto-hide is paused while the thumb is held and restarted on release, so the toolbar
        // cannot vanish mid-drag.
        activity.onStartTrackingTouch(seekBar);
        cancelHide();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.onStopTrackingTouch(seekBar);
        scheduleHide();
    }

    private void cancelHide() {
        hideHandler.removeCallbacks(hideTask);
    }

    @OnClick(R.id.btn_multimedia_video_ad_zoom)
    void onADZoomClick() {
        // Reads the zoom state that updateLayoutMode stored on the activity and switches to the
        // other mode, swapping the ad zoom icon to match.
        if (!activity.isZoomedIn()) {
            realZoomOutClick();
            btnADZoom.setImageResource(R.mipmap.ic_book_ad_zoom_out);
        } else {
            realZoomInClick();
            btnADZoom.setImageResource(R.mipmap.ic_book_ad_zoom_in);
        }
        resetHideTimer();
    }

    private void toggleToolbar() {
        if (toolbarShown) {
            hideToolbar();
        } else {
            showToolbar();
        }
    }

    /**
     * Each view is null-checked because animation callbacks can arrive around unbinding. Only
     * zoom-in, subtitle and bottom download are toggled.
     */
    private void enableButtons() {
        if (btnZoomIn != null) {
            btnZoomIn.setClickable(true);
        }
        if (btnSubtitle != null) {
            btnSubtitle.setClickable(true);
        }
        if (btnDownloadBot != null) {
            btnDownloadBot.setClickable(true);
        }
    }

    private void disableButtons() {
        if (btnZoomIn != null) {
            btnZoomIn.setClickable(false);
        }
        if (btnSubtitle != null) {
            btnSubtitle.setClickable(false);
        }
        if (btnDownloadBot != null) {
            btnDownloadBot.setClickable(false);
        }
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * The host must be a MultimediaActivity, or this cast throws.
     */
    @Override
    protected void onAttachContext(Context context) {
        activity = (MultimediaActivity) getActivity();
    }

    @Override
    public void onSubtitleLayoutChanged() {
        // With the toolbar hidden, the subtitle returns to its rest position whether or not it was
        // lifted.
        if (toolbarShown) {
            updateSubtitlePosition();
        } else {
            moveSubtitleDown();
        }
    }

    private void moveSubtitleUp() {
        float ty = rlSubtitle.getTranslationY();
        // Starts from the current translation so an interrupted move continues smoothly. A new
        // animator is made on each call and is not among those cancelled in onDestroyView.
        ObjectAnimator upAnimator = ObjectAnimator.ofFloat(rlSubtitle, "translationY", ty, -activity.getFooterHeight()).setDuration(300);
        upAnimator.start();
    }

    private void moveSubtitleDown() {
        float ty = rlSubtitle.getTranslationY();
        ObjectAnimator downAnimator = ObjectAnimator.ofFloat(rlSubtitle, "translationY", ty, 0).setDuration(300);
        downAnimator.start();
    }
}
