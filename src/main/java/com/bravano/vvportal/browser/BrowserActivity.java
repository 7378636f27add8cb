/*
 * Shows a web page in a WebView created at runtime, under either a popup title or a bottom bar of
 * page actions (up, share, refresh, dismiss), plus an optional background-audio strip driven by a
 * bound MultimediaService. onCreate reads intent extras and the application-wide pageConfig,
 * derives service flags, builds and loads the WebView, sends a one-time prefetch request, and then
 * either sets up the audio strip or collapses it; both paths bind the service. Playback events
 * reach the UI through a PlaybackListener added on connection, and most of them are filtered by
 * isPlaybackForThisService. EventBus carries control-fragment events both ways and is registered
 * in onCreate and unregistered in onDestroy. Leaving goes through exitActivity, which reports exit
 * statistics and clears pageConfig.
 */
package com.bravano.vvportal.browser;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.NewsExpand;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.database.DbOperations;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.web.JsInterface;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.multimedia.PlaybackUtils;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.event.BookChangeEvent;
import com.bravano.vvportal.multimedia.event.PlaybackStopEvent;
import com.bravano.vvportal.multimedia.event.ServiceConnectedEvent;
import com.bravano.vvportal.multimedia.event.ServiceDisconnectedEvent;
import com.bravano.vvportal.multimedia.event.RemoveAllCtlEvent;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.multimedia.playback.PlaybackListener;
import com.bravano.vvportal.multimedia.video.MultimediaCtlFragment;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.bookopen.DurationFormatter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the host of MultimediaCtlFragment; of its callbacks only onClose and getService do work,
 * and isBusy always answers false.
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener, DownloadListener,
        MultimediaCtlFragment.HostCallback {

    /**
     * Raw SERVICE_URL extra, loaded unchanged into the WebView and checked against the stage host;
     * it may be null, in which case the host check is skipped.
     */
    private String serviceUrl;

    /**
     * Both ids default to -1 when the extra is missing; initState treats -1 in either one as "no
     * service page".
     */
    private int serviceId;
    private int serviceType;
    /**
     * Passed to the study statistics and parsed with Long.parseLong when a book view is logged, so
     * it must hold a decimal number on that path.
     */
    private String statisticBv;

    /**
     * Tag for this instance's network requests, cancelled as a group in onDestroy; the millisecond
     * suffix keeps two instances from sharing a tag.
     */
    private String activityTag;

    /**
     * Created in setupWebView rather than inflated, and set back to null by releaseWebView during
     * onDestroy.
     */
    private WebView webView;

    @BindView(R.id.app_bar)
    AppBarLayout abl;

    @BindView(R.id.coor_layout)
    CoordinatorLayout coorLayout;

    @BindView(R.id.container_bgm)
    View containerBGM;
    @BindView(R.id.touch_layer)
    TouchHelperView touchLayer;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.item_title)
    TextView tvBGMTitle;
    @BindView(R.id.item_start)
    TextView tvBGMStart;
    @BindView(R.id.item_last)
    TextView tvBGMLast;
    @BindView(R.id.btn_start)
    ImageView btnStart;
    @BindView(R.id.btn_stop)
    ImageView btnStop;
    /**
     * Set when play is tapped before the service has connected; onServiceConnected consumes it
     * once, then clears it.
     */
    private boolean pendingPlayOnBind;
    /**
     * Fills the seek bar's secondary progress while a lesson is preparing; null until the first
     * onPrepareStart.
     */
    private ValueAnimator secondaryProgressAnimator;

    /**
     * True only when both serviceId and serviceType are not -1; each type flag below is false
     * whenever this is false.
     */
    private boolean hasService;
    private boolean isTypeSix;
    private boolean isTypeOne;
    private boolean isTypeThree;
    /**
     * Guards sendServiceRequest so the prefetch runs once; saved across recreation only for
     * service pages.
     */
    private boolean hasSentRequest;

    @BindView(R.id.btn_service_dismiss)
    View btnDismiss;
    @BindView(R.id.btn_service_refresh)
    View btnRefresh;
    @BindView(R.id.btn_service_up)
    ImageView btnUp;
    @BindView(R.id.btn_service_share)
    View btnShare;

    @BindView(R.id.fm_service_mask)
    View maskView;

    @BindView(R.id.root)
    View root;

    @BindView(R.id.container_webview)
    ViewGroup containerWebView;
    @BindView(R.id.rrpb)
    RoundRectProgressBar rrpb;
    @BindView(R.id.btn_service_return)
    ImageView btnReturn;
    @BindInt(R.integer.progress_base)
    int maxProgress;

    @BindView(R.id.pft)
    PopupFragmentTitle pft;
    @BindView(R.id.rl_bottom)
    View rlLegacy;

    /**
     * Follows onPause and onResume so the playback error alert is shown only in the foreground.
     */
    private boolean isPaused;
    /**
     * Selects the popup title bar over the legacy bottom bar in setupWebView.
     */
    private boolean isBabyStatus;

    /**
     * Page configuration shared through BaseApplication; it may be null, and for service pages it
     * is replaced by the saved copy on recreation.
     */
    private BookLoadEvent webUrlEntity;
    /**
     * Non-null only between onServiceConnected and detachService; every use checks it first.
     */
    private MultimediaService mediaService;
    private boolean isServiceBound;
    private PlaybackListener playbackCallback;
    /**
     * Formatted lesson length shown as the remaining time after a reset; it keeps its old value
     * when the duration text is not a number.
     */
    private String bgmDuration;
    private Handler handler;
    /**
     * True while the user drags the seek bar, so onProgress does not move the thumb under the
     * finger.
     */
    private boolean isSeeking;
    /**
     * Last value the user dragged to; applied to the player only when the drag ends.
     */
    private int pendingSeekProgress;
    /**
     * Maps a fragment tag to whether its control bar is shown; a missing entry means the fragment
     * was never added here or has been removed.
     */
    private HashMap<String, Boolean> fragmentVisibility = new HashMap<>();
    @Override
    public void onCtlBarClick() {

    }

    @Override
    public void onMediaStopped() {

    }

    @Override
    public void onClose() {
        // Playback is stopped only while connected; the later steps run regardless.
        if (mediaService != null) {
            MultimediaService.stopAndNotify();
        }
        // This activity also subscribes to RemoveAllCtlEvent, so the post makes removeAllCtl drop
        // its own control fragment and clear fragmentVisibility.
        postMediaControlEvent(true);
        // Unbinding detaches the listener and nulls mediaService before the session is cleared and
        // the strip reset to zero.
        unbindMediaService();
        MultimediaService.clearFullSession();
        resetBgmDisplay();
    }

    @Override
    public void openMultimediaPage() {

    }

    @Override
    public void playTracks(com.bravano.vvportal.model.Book book, ArrayList<MediaItem2> mediaItems, MediaItem2 currentItem) {

    }

    @Override
    public MultimediaService getService() {
        return mediaService;
    }

    @Override
    public void playItem(com.bravano.vvportal.model.Book book) {

    }

    @Override
    public boolean isBusy() {
        return false;
    }


    /**
     * Adds the fragment, or shows the existing one with the same tag, and records it as visible.
     */
    public void addMediaCtlFragment(FragmentManager fm, int viewId, String tag) {
        commitMediaCtlFragment(fm, viewId, tag);
        fragmentVisibility.put(tag, true);
    }

    public void removeMediaCtlFragment(FragmentManager fm, String tag) {
        // Does nothing when no fragment carries the tag; the visibility entry is then left as it
        // was.
        MultimediaCtlFragment multimediaCtlFragment = (MultimediaCtlFragment) fm.findFragmentByTag(tag);
        if (null != multimediaCtlFragment) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(multimediaCtlFragment);
            transaction.commit();
            fragmentVisibility.remove(tag);
        }
    }

    public void shareNews(NewsExpand newsExpand) {
        // Returns without a dialog when there is no page config, or when the page's book is a
        // preview and the page has a news id above 0; in every other case the share dialog opens.
        if (webUrlEntity == null || (webUrlEntity.book != null && webUrlEntity.book.isPreview() && isNewsAvailable(webUrlEntity)))
            return;
        openNewsShare(webUrlEntity);
    }

    /** A page of the news columns (it has a news id). */
    private boolean isNewsAvailable(BookLoadEvent entity) {
        return entity.newsId > 0;
    }

    /** The share dialog of the page shown, as a service page: its ids, title, intro, cover and address. */
    private void openNewsShare(BookLoadEvent entity) {
        // The dialog is built only when ShareDialogFragment accepts the same ids and title that
        // are passed to newInstance below.
        if (!ShareDialogFragment.isShareParamsValid(true, entity.serviceId, entity.serviceType, -1, null, -1, -1, entity.title)) {
            return;
        }
        // Pages without a book pass -1 as the book type.
        int bookType = entity.book != null ? entity.book.bookType : -1;
        ShareDialogFragment.newInstance(true, entity.serviceId, entity.serviceType, -1, "", -1, -1, entity.desc,
                entity.coverUrl, entity.title, -1, 0L, entity.type, entity.url, bookType)
                .show(getSupportFragmentManager(), "FRAG_SHARE");
    }

    public void updateUpButton(BookLoadEvent webUrlEntity) {
        // Once the page has been upvoted the button turns unclickable, so this page cannot send a
        // second up.
        if (webUrlEntity.upSelected) {
            btnUp.setImageResource(R.mipmap.btn_news_up_selected);
            btnUp.setClickable(false);
        } else {
            btnUp.setImageResource(R.mipmap.btn_news_up_def);
            btnUp.setClickable(true);
        }
    }

    @OnClick(R.id.btn_service_share)
    public void doShare() {
        // Returns early when ClickGuard reports a repeated click.
        if (ClickGuard.isFastClick()) {
            return;
        }
        shareNews(null);
    }

    public void updateNewsButtons(BookLoadEvent webUrlEntity) {
        // Both flags are ints, and only the value 1 shows the button; any other value hides it.
        if (webUrlEntity.upVisible == 1) {
            btnUp.setVisibility(View.VISIBLE);
            updateUpButton(webUrlEntity);
        } else {
            btnUp.setVisibility(View.GONE);
        }

        if (webUrlEntity.shareVisible == 1) {
            btnShare.setVisibility(View.VISIBLE);
        } else {
            btnShare.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    public void onClick(View v) {
        // The return button and system back share handleBackPress, so web history is walked first;
        // dismiss leaves at once.
        switch (v.getId()) {
            case R.id.btn_service_return:
                handleBackPress();
                break;
            case R.id.btn_service_dismiss:
                exitActivity();
                break;
            case R.id.btn_service_refresh:
                // Reload is followed by sendServiceRequest, which does nothing after the first
                // successful send.
                webView.reload();
                sendServiceRequest();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: ButterKnife.bind needs the layout from setContentView,
        // restoreSavedState reads hasService set by initState, and setupViews uses webUrlEntity
        // after it may have been restored.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        serviceUrl = intent.getStringExtra("SERVICE_URL");
        serviceId = intent.getIntExtra("SERVICE_ID", -1);
        serviceType = intent.getIntExtra("SERVICE_TYPE", -1);
        statisticBv = intent.getStringExtra("KEY_BV");
        webUrlEntity = BaseApplication.instance.pageConfig;
        isBabyStatus = intent.getBooleanExtra("KEY_BABY_STATUS", false);

        // isStage is true only when the URL parses and its host equals the fixed stage host; a
        // malformed URL is logged and leaves it false.
        boolean isStage = false;
        if (null != serviceUrl) {
            try {
                URL vhost = new URL(serviceUrl);
                String urlHost = vhost.getHost();
                if (!TextUtils.isEmpty(urlHost) && urlHost.equals("review-server.example")) {
                    isStage = true;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_service);

        ButterKnife.bind(this);

        // Pages from the stage host stay covered by the mask
        if (isStage) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            maskView.setVisibility(View.GONE);
            // Only pages from other hosts register with ClickGuard.
            ClickGuard.register(this);
        }


        initState();

        restoreSavedState(savedInstanceState);

        setupWebView();

        bindClickListeners();

        loadServiceUrl(serviceUrl);

        sendServiceRequest();

        setupViews();

        EventBus.getDefault().register(this);

        // Enter statistics are reported on first creation only, not when the activity is recreated
        // after a configuration change or process restore.
        if (savedInstanceState == null) {
            reportEnterStatistics();
        }

    }

    private void setupViews() {
        // Swiping up hides the media control bar and swiping down shows it again; both only act
        // once the fragment is tracked in fragmentVisibility.
        touchLayer.setCallback(new TouchHelperView.SwipeListener() {
            @Override
            public void onSwipeUp() {
                hideMediaCtlFragment(getSupportFragmentManager());
            }

            @Override
            public void onSwipeDown() {
                showMediaCtlFragment(getSupportFragmentManager());
            }
        });
        // A non-empty course token means the page carries background audio: the strip is filled,
        // reset to zero, the token is handed to the service and the service is bound.
        if (null != webUrlEntity && !TextUtils.isEmpty(webUrlEntity.courseToken)) {
            setupBgmPlayer();

            resetBgmDisplay();

            playMediaService();
        } else {
            hideBgmContainer();
        }

        containerBGM.getVisibility();
        abl.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
        });
    }

    private void hideBgmContainer() {
        // The strip is hidden and its margins are zeroed, and the service is bound anyway so a
        // control fragment can still appear for other playback.
        containerBGM.setVisibility(View.GONE);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) containerBGM.getLayoutParams();
        params.height = 1;
        params.topMargin = 0;
        params.bottomMargin = 0;
        bindMediaService();
    }

    private void bindClickListeners() {
        btnRefresh.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        btnDismiss.setOnClickListener(this);
    }

    private void setupNewsButtons() {
        // Refresh shows for non-service pages, and for type-6 pages whose config is refreshable;
        // up and share appear only for service pages with a config.
        btnDismiss.setVisibility(View.VISIBLE);

        if (hasService) {
            if (isTypeSix) {
                if (webUrlEntity != null && webUrlEntity.isRefreshable()) {
                    btnRefresh.setVisibility(View.VISIBLE);
                } else {
                    btnRefresh.setVisibility(View.GONE);
                }
            } else {
                btnRefresh.setVisibility(View.GONE);
            }

        } else {
            btnRefresh.setVisibility(View.VISIBLE);
        }

        if (hasService && webUrlEntity != null) {
            updateNewsButtons(webUrlEntity);
        } else {
            btnUp.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Baby mode uses the popup title, whose return callback routes through handleBackPress;
        // otherwise the bottom bar and news buttons are set up.
        if (isBabyStatus) {
            pft.setVisibility(View.VISIBLE);
            rlLegacy.setVisibility(View.GONE);

            pft.setDefaultStyle();
            pft.setPTFReturnCallback(this::handleBackPress);
        } else {
            pft.setVisibility(View.GONE);
            rlLegacy.setVisibility(View.VISIBLE);

            setupNewsButtons();
            ImageLoader.with(this).load(R.mipmap.service_bgm_play).into(btnStart);
        }


        // The WebView is added to its container at full size in both directions before settings
        // and cookies are applied.
        webView = new NestedScrollWebView(this);
        containerWebView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        WebViewHelper.applySettings(webView);
        WebViewHelper.applyCookies(webView);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Each load progress value from the page is forwarded to the round progress bar.
                WebViewHelper.updateProgress(newProgress, rrpb);
            }
        });
        // Non-web links leave through LinkWebViewClient, and downloads go to onDownloadStart.
        webView.setWebViewClient(new LinkWebViewClient());
        webView.setDownloadListener(this);
        // The page reaches these two methods through the JavaScript object CourseWebInterface: a
        // form commit may award points, and closeWebPage leaves as the dismiss button does.
        webView.addJavascriptInterface(new JsInterface() {
            @JavascriptInterface
            public void onFormCommit() {
                reportPointsIfNeeded();
            }

            @JavascriptInterface
            public void closeWebPage() {
                exitActivity();
            }
        }, "CourseWebInterface");
    }

    private void setupBgmPlayer() {
        containerBGM.setVisibility(View.VISIBLE);
        if (null != webUrlEntity) {
            ViewUtils.setText(tvBGMTitle, webUrlEntity.title);
            try {
                // The duration text must be a decimal integer; otherwise the exception is only
                // logged.
                this.bgmDuration = PlaybackUtils.setTimeText(null, Integer.parseInt(webUrlEntity.duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user are recorded and shown; progress set by code
                    // (onProgress, resets) is ignored here.
                    if (fromUser) {
                        pendingSeekProgress = progress;
                        updateBgmProgress(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    isSeeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    isSeeking = false;
                    // With no connected service or a zero player duration the drag is not applied
                    // to the player.
                    if (mediaService != null && mediaService.getPlayerDuration() != 0) {
                        // 通知播放控制器跳到对应的位置
                        int seekPos = PlaybackUtils.scaleProgress(pendingSeekProgress,
                                mediaService.getBitmapSeekMax(), mediaService.getPlayerDuration());
                        mediaService.setPlayerPosition(seekPos);
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeAllCtl(RemoveAllCtlEvent event) {
        // Clears every tracked tag, then removes this activity's own control fragment if it
        // exists.
        fragmentVisibility.clear();
        removeMediaCtlFragment(getSupportFragmentManager(), "MEDIA_CTL_TAG.BROWSER_ACTIVITY");
    }

    @Override
    protected void onForegroundStart() {
        // Study timing runs only for pages that carry both a media item and a book; the stop call
        // hands over the same media item.
        if (null != webUrlEntity && null != webUrlEntity.mediaItem && null != webUrlEntity.book) {
            StatisticService.startViewerStudy(this, webUrlEntity.book, null, statisticBv);
            StatisticService.startLessonStudy(this, webUrlEntity.book, webUrlEntity.mediaItem, statisticBv);
        }
    }

    @Override
    protected void onForegroundStop() {
        if (null != webUrlEntity && null != webUrlEntity.mediaItem && null != webUrlEntity.book) {
            StatisticService.startViewerStudyWithLesson(this, webUrlEntity.book, null, statisticBv,
                    webUrlEntity.mediaItem);
        }
    }

    /**
     * Lets http and https links load inside the WebView and passes every other scheme to the
     * system.
     */
    private class LinkWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }

            // For any other scheme the activity finishes when some app accepts the ACTION_VIEW
            // intent; if none does, a toast is shown; both paths return true so the WebView never
            // loads that URL itself.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (ServiceLauncher.startIntentIfResolvable(BrowserActivity.this, intent)) {
                finish();
            } else {
                showToastRes(R.string.sts_14021);
            }

            return true;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        // Downloads are handed to whatever app can view the URL; the user agent, headers, type and
        // length are not used, and the page stays open.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ServiceLauncher.startIntentIfResolvable(this, intent);
    }

    private void loadServiceUrl(String url) {
        webView.loadUrl(url);
        // Focus is requested so the page can receive key input straight away.
        webView.requestFocus();
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // Restores only for service pages, mirroring onSaveInstanceState; the saved entity then
        // replaces the one taken from pageConfig.
        if (null != savedInstanceState && hasService) {
            hasSentRequest = savedInstanceState.getBoolean("HAS_SEND_REQ");
            webUrlEntity = (BookLoadEvent) savedInstanceState.getSerializable("WEB_URL_ENTITY");
        }
    }

    private void postBookChange() {
        // Posted after the service has been set up for the page's lesson.
        EventBus.getDefault().post(new BookChangeEvent());
    }

    void resetAndPlay() {
        // Does nothing while disconnected; otherwise it clears the forced-stop flag, points the
        // service at the page's book and media item, and turns autoplay on; webUrlEntity must be
        // non-null here.
        if (null != mediaService) {
            MultimediaService.setForcedStop(false);
            syncBook();
            mediaService.clearLesson();
            MultimediaService.setPendingLesson(webUrlEntity.mediaItem);
            mediaService.setAutoPlay(true); // 自动播放
            postBookChange();
        }
    }
    void syncBook() {
        // Leaves the current book unchanged when there is no page config.
        if (null != webUrlEntity) {
            MultimediaService.setCurrentBook(webUrlEntity.book);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onDestroy() {
        // The broadcast is sent first, then requests are cancelled and the WebView and service are
        // released before EventBus is unregistered; handler must already exist from initState.
        BroadcastHelper.sendLocalBroadcast(new Intent("quit_service_activity"));
        BaseApplication.instance.cancelRequestByTag(activityTag);
        releaseWebView();
        unbindMediaService();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only for service pages, which is also the only case restoreSavedState reads back.
        if (hasService) {
            outState.putBoolean("HAS_SEND_REQ", hasSentRequest);
            outState.putSerializable("WEB_URL_ENTITY", webUrlEntity);
        }
    }

    @OnClick(R.id.btn_service_up)
    public void onUpClick() {
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (webUrlEntity == null) {
            return;
        }
        // Continues only when startDownload returns true; the button is then locked, the count
        // raised by one and the record saved with the new count.
        if (!startDownload(webUrlEntity.newsId, webUrlEntity.newsColumnId)) {
            return;
        }
        webUrlEntity.upSelected = true;
        updateUpButton(webUrlEntity);
        webUrlEntity.upCount++;
        DbOperations.saveRecordAndNotify(webUrlEntity.newsId, webUrlEntity.newsColumnId,
                webUrlEntity.upCount, webUrlEntity.recordId);
    }

    @OnClick(R.id.btn_stop)
    public void onPlaybackClick() {
        if (ClickGuard.isFastClick()) return;
        // While connected there are three outcomes: with the forced-stop flag on and no course
        // token, playback starts and the control bar appears; with the flag on and the same token,
        // play toggles; anything else restarts with the page's lesson.
        if (mediaService != null) {
            if (MultimediaService.isForcedStop()) {
                if (!mediaService.hasCourseToken()) {
                    startPlayback(); // 首次播放业务
                    showBookStoreMediaCtl();
                    return;
                }

                if (mediaService.isCurrentCourseTokenSame()) {
                    // 当前服务播放，点击暂停
                    mediaService.togglePlayPause();
                    return;
                }
            }
            // 强制停止，但当前服务并不是最后播放的业务，或者没有播放过当前业务
            resetAndPlay();
        } else {
            // Not yet connected: the token is registered and the bind started, and the flag makes
            // onServiceConnected start playback. Binding answers later on the main thread, so
            // setting the flag after the call still takes effect.
            playMediaService();
            pendingPlayOnBind = true;
        }
    }

    private void showBookStoreMediaCtl() {
        addMediaCtlFragment(getSupportFragmentManager(), R.id.frag_container_media_ctl_book_store,
                "MEDIA_CTL_TAG.BROWSER_ACTIVITY");
    }

    private void reportEnterStatistics() {
        if (null != webUrlEntity) {
            // A book view is logged only for pages with a media item and a book that is neither
            // locked nor a preview; otherwise a type-6 service page starts point action 3 instead.
            if (null != webUrlEntity.mediaItem && null != webUrlEntity.book
                    && !(webUrlEntity.book.isLocked() || webUrlEntity.book.isPreview())) {
                StatisticLogger.logBookView(true, webUrlEntity.book.bookId, webUrlEntity.book.parentId, 0,
                        Long.parseLong(statisticBv), webUrlEntity.book.isFree(), webUrlEntity.book.bookFlag, 1,
                        webUrlEntity.book.getType());
                return;
            }
            if (hasService) {
                if (isTypeSix) {
                    PointIntentService.startAction(3, 0);
                } else if (isTypeOne) {
                    // do nothing (no data report)
                }
            }
        }
    }

    private void reportExitStatistics() {
        // Records are uploaded for every media page with a book, including locked or preview books
        // that log no view.
        if (null != webUrlEntity && null != webUrlEntity.mediaItem && null != webUrlEntity.book) {
            if (!(webUrlEntity.book.isLocked() || webUrlEntity.book.isPreview())) {
                StatisticLogger.logBookView(false, webUrlEntity.book.bookId, webUrlEntity.book.parentId, 0,
                        Long.parseLong(statisticBv), webUrlEntity.book.isFree(), webUrlEntity.book.bookFlag, 1,
                        webUrlEntity.book.getType());
            }
            RecordIntentService.requestUpload();
        }
    }

    private void initState() {
        // For example serviceId 12 and serviceType 6 give hasService and isTypeSix true; a
        // serviceType of -1 leaves every flag false.
        activityTag = BrowserActivity.class.getSimpleName() + System.currentTimeMillis();

        hasService = serviceId != -1 && serviceType != -1;
        isTypeSix = hasService && serviceType == 6;
        isTypeOne = hasService && serviceType == 1;
        isTypeThree = hasService && serviceType == 3;

        handler = new Handler();

        initPlaybackListener();
    }

    private void initPlaybackListener() {
        // Built once and added on connection, then removed in detachService; callbacks that touch
        // views post their work with runOnUiThread, and most of them first check
        // isPlaybackForThisService.
        playbackCallback = new PlaybackListener() {
            @Override
            public void onReset() {
            }

            @Override
            public void onSubtitleItem(SubtitleItem subtitleItem) {
            }

            @Override
            public void onLessonLocked(MediaItem2 mediaItem) {
            }

            @Override
            public void onBufferProgress(int currentProgress) {
            }

            @Override
            public void onVideoSize(int width, int height) {
            }

            @Override
            public void onSubtitlePosition(Integer mode) {
            }

            @Override
            public void onError(boolean showAlert) {
                // Buttons are refreshed and, when the service asks for an alert and the activity
                // is not paused, a video error dialog is shown.
                runOnUiThread(() -> {
                    if (!isPlaybackForThisService()) return;
                    updatePlaybackButtons();
                    // Alert only while the activity is in the foreground
                    if (showAlert && !isPaused) {
                        AlertDialogFragment.newInstance("ALERT_VIDEO_ERROR", null,
                                        getString(R.string.sts_20002), getString(R.string.sts_14028),
                                        null, true, true)
                                .show(getSupportFragmentManager(), "ALERT_VIDEO_ERROR");
                    }
                });
            }

            @Override
            public void onSubtitleLoaded(Subtitle subtitle, MediaItem2 mediaItem) {
            }

            @Override
            public void onLastLesson() {
            }

            @Override
            public void onDownloadStateUpdated(int currentState) {
                runOnUiThread(() -> {
                });
            }

            @Override
            public void onCompletion(MediaItem2 mediaItem) {
            }

            @Override
            public void onPrepareStart() {
                // Each prepare restarts the buffering animation from zero.
                toggleSecondaryProgressAnimation();
            }

            @Override
            public void onLessonStateChanged(int duration) {
            }

            @Override
            public void onLessonChanged(MediaItem2 mediaItem) {
                runOnUiThread(() -> {
                });
            }

            @Override
            public void onLoadingStart() {
                runOnUiThread(() -> {
                    if (!isPlaybackForThisService()) return;
                    disablePlaybackButtons();
                });
            }

            @Override
            public void onLessonProgress(int position) {
                runOnUiThread(() -> {
                });
            }

            @Override
            public void onSubtitleDataCleared() {
            }

            @Override
            public void onDownloadStarted(int width) {
            }

            @Override
            public boolean shouldSkipUnavailable() {
                return false;
            }

            @Override
            public void onDownloadStopped(int height) {
            }

            @Override
            public boolean hasSurface() {
                return false;
            }

            @Override
            public void onBookNotDownloaded() {
            }

            @Override
            public void onProgress(int progress) {
                runOnUiThread(() -> {
                    // Progress is dropped while the user drags, so the thumb and time labels
                    // follow the finger instead of the player.
                    if (!isPlaybackForThisService()) return;
                    if (!isSeeking) {
                        seekBar.setProgress(progress);
                        updateBgmProgress(progress);
                    }
                });
            }

            @Override
            public void onDownloadComplete(int totalSeconds) {
            }

            @Override
            public void onPrepared() {
                // When preparation ends the buffering fill is cleared, the buttons match the play
                // state and the bar jumps to the player position.
                runOnUiThread(() -> {
                    if (!isPlaybackForThisService()) return;
                    stopSecondaryProgressAnimation();
                    updatePlaybackButtons();
                    if (mediaService != null) {
                        syncPlaybackProgress();
                    }
                });
            }

            @Override
            public void onCurrentDownloadProgress(int sliderTarget) {
            }

            @Override
            public void onPause() {
                runOnUiThread(() -> {
                    if (!isPlaybackForThisService()) return;
                    updatePlaybackButtons();
                });
            }

            @Override
            public void onCourseUpdated() {
            }

            @Override
            public void onFirstLesson() {
            }

            @Override
            public void onVideoLessonStart() {
            }

            @Override
            public void onTokenAudioLoading() {
            }

            @Override
            public void onSubtitleCleared() {
            }

            @Override
            public void onSubtitleDataUnavailable() {
            }

            @Override
            public void onPlay() {
                runOnUiThread(() -> {
                    if (!isPlaybackForThisService()) return;
                    updatePlaybackButtons();
                });
            }

            @Override
            public void onSubtitleDataAvailable() {

            }

            @Override
            public void onSubtitleAvailable() {

            }

            @Override
            public void onSubtitleUnavailable() {

            }

            @Override
            public void onAutoNext() {
                runOnUiThread(() -> {
                    if (!isPlaybackForThisService()) return;
                    updatePlaybackButtons();
                });
            }

            @Override
            public void onLoadingEnd() {
                runOnUiThread(() -> {
                    // Buttons disabled in onLoadingStart become clickable again here.
                    if (!isPlaybackForThisService()) return;
                    enablePlaybackButtons();
                });
            }
        };
    }

    private boolean isPlaybackForThisService() {
        // Always false while the forced-stop flag is off. With it on, an empty token matches; a
        // token "abc" matches only a page whose course token is "abc".
        String playingToken = MultimediaService.getCurrentCourseToken();
        if (!MultimediaService.isForcedStop()) {
            return false;
        }
        // A held token must match this page's course token; with no page config it does not match.
        return TextUtils.isEmpty(playingToken)
                || (webUrlEntity != null && playingToken.equals(webUrlEntity.courseToken));
    }

    private void toggleSecondaryProgressAnimation() {
        if (secondaryProgressAnimator == null) {
            // Runs 0 to 0.98 over 6000 ms, so the fill never reaches the end; with a seek max of
            // 1000 the interpolator gives 0.49 at 3000 ms, so the secondary progress is 490, and
            // it tops out at 980.
            secondaryProgressAnimator = ValueAnimator.ofFloat(0f, 0.98f).setDuration(6000);
            secondaryProgressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            secondaryProgressAnimator.addUpdateListener(animator -> {
                Float value = (Float) animator.getAnimatedValue();
                if (mediaService == null) return;
                int progress = (int) (mediaService.getBitmapSeekMax() * value);
                seekBar.setSecondaryProgress(progress);
            });
            secondaryProgressAnimator.start();
        } else {
            // A call while an animator exists cancels it and builds a fresh one, so every call
            // restarts the fill from zero.
            secondaryProgressAnimator.cancel();
            secondaryProgressAnimator = null;
            toggleSecondaryProgressAnimation();
        }
    }

    private void enablePlaybackButtons() {
        btnStop.setClickable(true);
        btnStart.setClickable(true);
    }

    private void stopSecondaryProgressAnimation() {
        // Cancels and empties the fill but keeps the reference, so the next toggle cancels it
        // again and builds a new one.
        if (secondaryProgressAnimator != null) {
            secondaryProgressAnimator.cancel();
            seekBar.setSecondaryProgress(0);
        }
    }

    private void updateBgmProgress(int progress) {
        if (mediaService != null) {
            int duration = mediaService.getPlayerDuration();
            // Skipped while the player duration is 0. The bar value becomes a position that is
            // stored in the service, written as elapsed time, and whole seconds from integer
            // division go to the remaining label; 200500 and 50900 become 200 and 50.
            if (duration != 0) {
                int currentPosition = DurationFormatter.calculatePosition(progress, mediaService.getBitmapSeekMax(), duration);
                mediaService.setPosition(currentPosition);
                PlaybackUtils.showTime(tvBGMStart, currentPosition);
                PlaybackUtils.showRemainingTime(tvBGMLast, duration / 1000, currentPosition / 1000);
            }
        }
    }

    private void bindMediaService() {
        // Binds at most once; the flag is set even when the bind was already made.
        if (!isServiceBound) {
            MultimediaService.bindTo(this, serviceConnection);
        }
        isServiceBound = true;
    }

    private void unbindMediaService() {
        if (isServiceBound) {
            // A normal unbind does not call onServiceDisconnected, so the disconnect event and the
            // detach are done here by hand.
            MultimediaService.unbindFrom(this, serviceConnection);
            EventBus.getDefault().post(new ServiceDisconnectedEvent("MEDIA_CTL_TAG.BROWSER_ACTIVITY"));
            detachService();
        }
        isServiceBound = false;
    }

    private void disablePlaybackButtons() {
        btnStop.setClickable(false);
        btnStart.setClickable(false);
    }

    private void updatePlaybackButtons() {
        // While playing btnStart is shown and btnStop hidden; when paused, stopped or disconnected
        // it is the other way round.
        if (mediaService != null && mediaService.isPlayerPlaying()) {
            btnStop.setVisibility(View.INVISIBLE);
            btnStart.setVisibility(View.VISIBLE);

        } else {
            btnStop.setVisibility(View.VISIBLE);
            btnStart.setVisibility(View.INVISIBLE);

        }
    }

    private void detachService() {
        if (mediaService != null) {
            // Buttons are re-enabled so a loading phase cut short by the detach cannot leave them
            // disabled.
            mediaService.removePlaybackListener(playbackCallback);
            enablePlaybackButtons();
            mediaService = null;
        }
    }

    private void startPlayback() {
        // Static player state is updated before the null check, so it is set even while
        // disconnected; webUrlEntity must be non-null.
        MultimediaService.setForcedStop(false);
        syncBook();
        MultimediaService.setPendingLesson(webUrlEntity.mediaItem);
        if (null == mediaService) {
            return;
        }
        // When isDestroyed reports true, a service with a current lesson, subtitles on and
        // autoplay off moves to the next lesson, and otherwise resumes; when it reports false,
        // play simply toggles.
        if (mediaService.isDestroyed()) {
            if (mediaService.hasCurrentLesson() && mediaService.isSubtitleEnabled() && !mediaService.isAutoPlay()) {
                mediaService.playNextLesson();
            } else {
                mediaService.resumePlayback();
            }
        } else {
            mediaService.togglePlayPause();
        }
    }

    private void resetBgmDisplay() {
        // The remaining label shows the full length with a minus sign, e.g. "-03:25" for a
        // bgmDuration of "03:25".
        tvBGMLast.setText(String.format("-%s", bgmDuration));
        ViewUtils.setText(tvBGMStart, "00:00");
        seekBar.setProgress(0);
    }

    private void playMediaService() {
        // The page's course token is handed to the service, then the bind is made; webUrlEntity
        // must be non-null.
        MultimediaService.requestCourseToken(webUrlEntity.courseToken);
        bindMediaService();
    }

    private void syncPlaybackProgress() {
        if (!isPlaybackForThisService()) return;
        if (mediaService != null) {
            int duration = mediaService.getPlayerDuration();
            // Converts the player position from the player duration range to the seek bar range,
            // then moves the thumb and updates the labels through updateBgmProgress.
            int scaledProgress = PlaybackUtils.scaleProgress(mediaService.getPlayerPosition(),
                    duration, mediaService.getBitmapSeekMax());
            seekBar.setProgress(scaledProgress);
            updateBgmProgress(scaledProgress);
        }
    }

    private void reportPointsIfNeeded() {
        if (null != webUrlEntity) {
            // Points are awarded only for pages without a media item or book: service type 1
            // starts action 4 and type 3 starts action 5.
            if (null == webUrlEntity.mediaItem || null == webUrlEntity.book) {
                if (isTypeOne) {
                    PointIntentService.startAction(4, 0);
                } else if (isTypeThree) {
                    PointIntentService.startAction(5, 0);
                }
            }
        }
    }

    private void postStopIfPlaying() {
        // Posts a stop event only while connected and the service reports isDestroyed as true.
        if (null != mediaService && mediaService.isDestroyed()) {
            EventBus.getDefault().post(new PlaybackStopEvent());
        }
    }

    private void handleBackPress() {
        // Walks back through the page history first; with no history left the activity is closed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            exitActivity();
        }
    }

    private void exitActivity() {
        // Finishes through the base back handling first, then reports exit statistics and stop,
        // and clears pageConfig so the next page does not reuse this one's configuration.
        super.onBackPressed();
        reportExitStatistics();
        postStopIfPlaying();
        BaseApplication.instance.pageConfig = null;
    }

    private void releaseWebView() {
        if (null != webView) {
            WebViewHelper.release(webView);
            this.webView = null;
        }
    }

    private void sendServiceRequest() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // Without a network the flag stays false, so the refresh button can retry; for non-service
        // pages nothing is ever sent.
        if (!hasService || hasSentRequest) {
            return;
        }

        hasSentRequest = true;
        ServiceLauncher.prefetchService(serviceId, serviceType);
    }

    /**
     * 显示/隐藏 ctl fragment
     */
    private void showMediaCtlFragment(FragmentManager fm) {
        // Acts only when the tag is tracked and marked hidden; an untracked tag, meaning no
        // fragment was added, is left alone.
        Boolean fragmentShow = fragmentVisibility.get("MEDIA_CTL_TAG.BROWSER_ACTIVITY");
        if (fragmentShow != null && !fragmentShow) {
            MultimediaCtlFragment multimediaCtlFragment =
                    (MultimediaCtlFragment) fm.findFragmentByTag("MEDIA_CTL_TAG.BROWSER_ACTIVITY");
            if (null != multimediaCtlFragment) {
                multimediaCtlFragment.showCtl();
            }
            fragmentVisibility.put("MEDIA_CTL_TAG.BROWSER_ACTIVITY", true);
        }
    }

    private void hideMediaCtlFragment(FragmentManager fm) {
        Boolean fragmentShow = fragmentVisibility.get("MEDIA_CTL_TAG.BROWSER_ACTIVITY");
        // For example, a tracked visible fragment is hidden and marked false; a tag that is
        // already false only gets written again; an untracked tag stays untracked.
        if (fragmentShow != null) {
            if (fragmentShow) {
                MultimediaCtlFragment multimediaCtlFragment = (MultimediaCtlFragment) fm.findFragmentByTag("MEDIA_CTL_TAG.BROWSER_ACTIVITY");
                if (null != multimediaCtlFragment) {
                    multimediaCtlFragment.hideCtl();
                }
            }
            fragmentVisibility.put("MEDIA_CTL_TAG.BROWSER_ACTIVITY", false);
        }
    }

    private void commitMediaCtlFragment(FragmentManager fm, int viewId, String tag) {
        FragmentTransaction transaction = fm.beginTransaction();
        // Reuses a fragment already registered under the tag by showing it, so repeated calls
        // never stack copies.
        MultimediaCtlFragment multimediaCtlFragment = (MultimediaCtlFragment) fm.findFragmentByTag(tag);
        if (multimediaCtlFragment == null) {
            multimediaCtlFragment = MultimediaCtlFragment.newInstance(tag);
            transaction.add(viewId, multimediaCtlFragment, tag);
        } else {
            transaction.show(multimediaCtlFragment);
        }
        transaction.commit();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            MultimediaService.LocalBinder binder = (MultimediaService.LocalBinder) iBinder;
            mediaService = binder.getService();

            if (null!=mediaService) {
                enablePlaybackButtons();

                mediaService.addPlaybackListener(playbackCallback);

                // When isDestroyed reports true and the forced-stop flag is off, only the control
                // bar appears. With the flag on, a held token that differs only syncs the book, a
                // held token that matches only syncs progress, and no token does both; a pending
                // play then starts playback.
                if (mediaService.isDestroyed()) {
                    if (!MultimediaService.isForcedStop()) {
                        showBookStoreMediaCtl();
                    } else {
                        if (mediaService.hasCourseToken()) {
                            showBookStoreMediaCtl();
                            if (!mediaService.isCurrentCourseTokenSame()) {
                                syncBook();
                            } else {
                                syncPlaybackProgress();
                            }
                        } else {
                            syncBook();
                            showBookStoreMediaCtl();
                            syncPlaybackProgress();
                        }
                        if (pendingPlayOnBind) {
                            pendingPlayOnBind = false;
                            startPlayback();
                            showBookStoreMediaCtl();
                        }
                    }
                } else {
                    // When isDestroyed reports false, the forced-stop flag is cleared, the book
                    // synced, and a pending play started.
                    MultimediaService.setForcedStop(false);
                    syncBook();
                    if (pendingPlayOnBind) {
                        pendingPlayOnBind = false;
                        startPlayback();
                        showBookStoreMediaCtl();
                    }
                }
                // The connected event is posted on every successful connection, after the listener
                // is in place.
                EventBus.getDefault().post(new ServiceConnectedEvent(mediaService, "MEDIA_CTL_TAG.BROWSER_ACTIVITY"));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called only when the service connection is lost unexpectedly; it detaches and posts
            // the same event that unbindMediaService posts.
            detachService();
            EventBus.getDefault().post(new ServiceDisconnectedEvent("MEDIA_CTL_TAG.BROWSER_ACTIVITY"));
        }
    };

    private void postMediaControlEvent(boolean shouldShowMediaCtlFragment) {
        // The flag is carried in the event; this activity's own handler clears all control
        // fragments whatever its value.
        EventBus.getDefault().post(new RemoveAllCtlEvent(shouldShowMediaCtlFragment));
    }
}
