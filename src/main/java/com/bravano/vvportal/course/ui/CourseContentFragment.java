/*
 * Shows one course's content as swipeable tabs, filling them from the local course database, a
 * network resource request and cached or fetched category templates. onCreate reads the course and
 * category arguments and restores the selected page and start time. onCreateView registers for
 * EventBus events and starts two background loads. loadData fills contentItems, mediaBundle and
 * mediaItems off the main thread and then calls setupTitleBar, while templateItems arrive by event
 * or from loadLocalContent. Each path ends in refreshTabs, which merges the lists and builds the
 * pager once content items and the media bundle are both present.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.flyco.tablayout.SlidingTabLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.classroom.CacheRecord;
import com.bravano.vvportal.classroom.ContentItem;
import com.bravano.vvportal.classroom.ListEntry;
import com.bravano.vvportal.download.task.DownloadQueue;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.commontitlebar.SuperTitleBar;
import com.bravano.vvportal.customview.commontitlebar.TitleBarListener;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.dao.course.CourseContentDao;
import com.bravano.vvportal.database.dao.course.MediaFileDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.holder.ItemListHolder;
import com.bravano.vvportal.holder.FlagWrapper;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.playlist.MediaFileRecord;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.ListUtils;
import com.bravano.vvportal.bookopen.BookInfoVisibilityHelper;
import com.bravano.vvportal.pay.PayEvent;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseContentFragment extends BaseFragment {
    /**
     * Filled by ButterKnife in onCreateView and set to null again by unbind in onDestroyView, so
     * these views are only usable between those two calls.
     */
    @BindView(R.id.pager_course_content)   ViewPager        pager;
    @BindView(R.id.stl_course_content)     SlidingTabLayout tabLayout;
    @BindView(R.id.group_course_content_tab)    View             tabGroup;
    @BindView(R.id.stb_course_content)     SuperTitleBar    stb;
    @BindView(R.id.touch_layer_course_content)  public TouchHelperView  mTouchLayer;

    /**
     * Holds every Rx chain and subscription the fragment starts; clearing it in onDestroyView
     * disposes any pending database or parse work.
     */
    CompositeDisposable subscriptions;
    private Unbinder unbinder;

    /**
     * Written by database and callback code on background threads and read on the main thread in
     * refreshTabs; refreshTabs and setupTitleBar are synchronized on the fragment.
     */
    private Book courseInfo;
    private int categoryId;
    /**
     * Index of the selected tab, kept across recreation through the saved state and reapplied
     * after the pager is rebuilt.
     */
    private int currentPage;
    /**
     * Seconds since the epoch when the course was first entered; both view statistics report it.
     */
    private long startTime;

    private List<ContentItem> contentItems;
    private List<ListEntry> templateItems;
    private Course mediaBundle;
    private ArrayList<MediaItem> mediaItems;

    private BaseAppActivity hostActivity;

    /**
     * The Book must be serializable. The category is stored as given, and readArguments falls back
     * to -1 only when no category entry exists.
     */
    public static CourseContentFragment newInstance(Book courseInfo, int categoryId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("2", courseInfo);
        bundle.putInt("4", categoryId);

        CourseContentFragment fragment = new CourseContentFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Requires the host to be a BaseAppActivity; any other host makes this cast throw.
        hostActivity = (BaseAppActivity) getActivity();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_course_content, container, false);
        unbinder = ButterKnife.bind(this, root);
        EventBus.getDefault().register(this);

        subscriptions = new CompositeDisposable();

        // Consume touches so they don't reach the views underneath
        root.setOnTouchListener((v, event) -> true);

        // A fresh create first asks the server for course resources, while a recreated fragment
        // goes straight to the local database. The category template fetch runs in both cases.
        if (savedInstanceState == null) {
            fetchResources();
        } else {
            refreshData();
        }
        BaseApplication.instance.threadPool.execute(this::fetchRemoteContent);
        return root;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        courseInfo = (Book) bundle.getSerializable("2");
        categoryId = bundle.getInt("4", -1);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            startTime = System.currentTimeMillis() / 1000;
        } else {
            // The long falls back to -1 if the saved bundle lacks the start time.
            currentPage = savedInstanceState.getInt("1");
            startTime = savedInstanceState.getLong("3", -1L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        restoreState(savedInstanceState);
        // Only a fresh create reports entry, so recreating the fragment after a configuration
        // change does not log the visit twice.
        if (savedInstanceState == null) {
            reportCourseEnter();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("1", currentPage);
        outState.putLong("3", startTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(FlagWrapper e) {
        if (e.flag != null) {
            loadData(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetExpandTemplate(ItemListHolder event) {
        // Replaces any templates loaded earlier. An empty or missing list is stored but does not
        // rebuild the tabs.
        templateItems = event.items;
        if (ListUtils.hasItems(templateItems)) {
            refreshTabs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoteDataFinish(DownloadQueue downloadQueue) {
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewerPay(PayEvent event) {
        // Only a payment for this course reloads its purchase status.
        if (event.bookId == courseInfo.id) {
            loadPurchaseStatus();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing before unbinding stops queued main-thread callbacks from reaching views that
        // are about to be set to null.
        subscriptions.clear();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    private void reportCourseEnter() {
        if (courseInfo != null) {
            StatisticLogger.logBookView(true, courseInfo.id, courseInfo.companyId, 0,
                    startTime, courseInfo.isFree(), courseInfo.chargeType, 1, courseInfo.getStatisticType());
            PointIntentService.startAction(12, 0L);
        }
    }

    public void reportCourseLeave() {
        if (courseInfo != null) {
            StatisticLogger.logBookView(false, courseInfo.id, courseInfo.companyId, 0,
                    startTime, courseInfo.isFree(), courseInfo.chargeType, 1, courseInfo.getStatisticType());
        }
    }

    /**
     * On a successful response the book info goes to BookInfoVisibilityHelper. The unavailable
     * message is shown on a request error, when there is no network, or when starting the request
     * throws.
     */
    private void loadPurchaseStatus() {
        if (NetworkUtils.isNetworkAvailable()) {
            try {
                NetworkUtils.requestBookInfo(false, courseInfo.companyId, courseInfo.companyIdentifier, courseInfo.identifier, courseInfo.id, null, new ResponseCallback() {

                    @Override
                    public void onResponse(String response, Map<String, String> responseHeaders) {
                        BookInfoVisibilityHelper.handleBookInfo(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                        hostActivity.showFeatureUnavailable();
                    }
                });
                // Returns so the fallback message below is skipped once the request has been
                // started.
                return;
            } catch (Exception ignored) {
            }
        }
        hostActivity.showFeatureUnavailable();
    }

    private void fetchResources() {
        if (NetworkUtils.isNetworkAvailable()) {
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    // CourseContentCallback receives this fragment. If starting the request
                    // throws, the local database is read instead.
                    NetworkUtils.requestCourseResources(courseInfo.id, null, new CourseContentCallback(this));
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshData();
                }
            });
        } else {
            refreshData();
        }
    }

    final void refreshData() {
        loadData(true);
    }

    private void loadData(boolean forceRemote) {
        // Runs on the io scheduler and always completes, even if a query throws, so setupTitleBar
        // still runs on the main thread with whatever fields were set.
        subscriptions.add(io.reactivex.Completable.create(emitter -> {
            DbConnection dbConnection = CourseDatabase
                    .getInstance()
                    .openDatabase();
            try {
                contentItems = CourseContentDao.getContentItems(dbConnection, courseInfo.id);
                mediaBundle = BookDatabaseManager
                        .getInstance()
                        .getMediaBundle(dbConnection, courseInfo.id, 10, false, false);
                // With no stored media bundle and forceRemote true, purchase status is requested
                // and media items are left unchanged. Otherwise the media file records are turned
                // into playable items.
                if (mediaBundle == null && forceRemote) {
                    loadPurchaseStatus();
                } else {
                    List<MediaFileRecord> garbageMediaItems = MediaFileDao
                            .getMediaFiles(dbConnection, courseInfo.id);
                    mediaItems = BookDatabaseManager
                            .getInstance()
                            .buildMediaItems(courseInfo.id, garbageMediaItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CourseDatabase.getInstance().closeDatabase();
            }
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::setupTitleBar,
                        LogFiles::logError));
    }

    private void fetchRemoteContent() {
        CacheRecord cacheRecord = ClassroomDatabase
                .getInstance(BaseApplication.instance)
                .classroomAssetDao()
                .findRecord(courseInfo.id, categoryId);
        // Ask the server again when there is no cached record or it is at least an hour old
        boolean needFetchServer = cacheRecord == null ||
                (System.currentTimeMillis() - cacheRecord.updateTime >= 3_600_000L);
        // -1 is the fallback readArguments uses when no category was passed, so the server is only
        // asked when a category exists and the cache is missing or stale.
        if (categoryId != -1 && needFetchServer) {
            try {
                NetworkUtils.requestCategoryContent(courseInfo.id, categoryId, null, new ResponseCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> responseHeaders) {
                        // The parse result goes into subscriptions so it is disposed with the
                        // view.
                        subscriptions.add(ActionLogger.parseCategoryContent(response,
                                courseInfo.id, categoryId));
                    }

                    @Override
                    public void onError(Throwable error) {
                        loadLocalContent();
                    }
                });
                return;
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        }
        loadLocalContent();
    }

    private void loadLocalContent() {
        subscriptions.add(io.reactivex.Completable.create(emitter -> {
            // Template items come from download records whose ids the quiz table lists for this
            // course and category. refreshTabs runs on the main thread after completion.
            if (categoryId != -1) {
                ClassroomDatabase classroomDatabase = ClassroomDatabase.getInstance(BaseApplication.instance);
                List<Integer> quizS = classroomDatabase
                        .classroomQuizDao()
                        .findIds(courseInfo.id, categoryId);
                templateItems = classroomDatabase
                        .classroomDownloadDao()
                        .findByIds(quizS);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::refreshTabs, LogFiles::logError));
    }

    private synchronized void setupTitleBar() {
        setupTouchCallback();
        stb.setTitle(courseInfo.name);
        stb.setTitleClickListener(new TitleBarListener() {
            @Override
            public void onReturnClick() {
                // In a BookStoreActivity the session is reset; in any other host the top
                // back-stack entry is popped at once.
                if (hostActivity instanceof BookStoreActivity) {
                    ((BookStoreActivity) hostActivity).resetSessionState();
                } else {
                    hostActivity.getSupportFragmentManager().popBackStackImmediate();
                }
            }
        });
        refreshTabs();
    }

    private synchronized void refreshTabs() {
        if (contentItems != null) {
            // Default or visible content items are kept in their original order and the templates
            // are appended after them. fromIterable with no scheduler runs synchronously, so the
            // list is complete before addAll.
            if (ListUtils.hasItems(templateItems)) {
                List contentItems = new ArrayList<>();
                subscriptions.add(io.reactivex.Flowable.fromIterable(this.contentItems)
                        .filter(entry -> entry.isDefault() || entry.isVisible())
                        .subscribe(contentItems::add));
                contentItems.addAll(templateItems);
                this.contentItems = contentItems;
            }
        }
        // Both database results must be present, so this call does nothing until loadData has
        // found a media bundle and at least one content item.
        if (mediaBundle != null && contentItems != null && !contentItems.isEmpty()) {
            CourseDetailPagerAdapter pagerAdapter = new CourseDetailPagerAdapter(getChildFragmentManager(),
                    contentItems, courseInfo, mediaBundle, mediaItems);
            pager.setAdapter(pagerAdapter);
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }
            });
            int count = contentItems.size();
            // A single page hides the tab strip entirely.
            if (count == 1) {
                tabGroup.setVisibility(View.GONE);
            } else {
                tabGroup.setVisibility(View.VISIBLE);
                // Above four tabs each gets a fixed width of 85. Otherwise the screen width is
                // split evenly and divided by the display density, for example 1080 / 3 = 360,
                // then 360 / 3.0 density = 120.
                if (count > 4) {
                    tabLayout.setTabWidth(85);
                } else {
                    float averageWidth = DeviceUtil.getScreenWidth() / count;
                    int efWidth = (int) (averageWidth / DeviceUtil.getDisplayMetrics().density);
                    tabLayout.setTabWidth(efWidth);
                }
            }
            tabLayout.setViewPager(pager);
            // Restores the remembered page without animation, which matters after recreation.
            pager.setCurrentItem(currentPage, false);
        }
    }

    private void setupTouchCallback() {
        // Swipes only open or close the media control fragment when the host is a
        // BookStoreActivity; in other hosts they have no effect.
        mTouchLayer.setCallback(new TouchHelperView.SwipeListener() {
                                    @Override
                                    public void onSwipeUp() {
                                        if (hostActivity instanceof BookStoreActivity) {
                                            ((BookStoreActivity) hostActivity).showMediaCtlFragment();
                                        }
                                    }

                                    @Override
                                    public void onSwipeDown() {
                                        if (hostActivity instanceof BookStoreActivity) {
                                            ((BookStoreActivity) hostActivity).removeMediaCtlFragment();
                                        }
                                    }
                                }
        );
    }
}
