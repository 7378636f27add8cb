/*
 * Process-wide Application that keeps the app's shared state in public fields, reached through the
 * static instance, and runs startup in onCreate. onCreate sets instance first. initConfig then
 * builds the executors, the Volley queue, the image helpers and the default EventBus before any
 * step that submits work. Later steps fill in the device ids, theme colour and appInfo, including
 * version and hardware id, and queue database cleanup and migration on the single-thread executor.
 * Other classes read and write fields such as appMode, userInfo and the loaded flags directly, and
 * call the helpers here for requests, push registration, intent routing and one-time database
 * setup.
 */
package com.bravano.vvportal;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.android.awsomedemo.DemoTool;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.blankj.utilcode.util.ThreadUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.bookopen.LoginConfig;
import com.bravano.vvportal.activity.BookSetActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.baby.model.BabyInfo;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.dao.record.ItemDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.dict.DictActivity;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.fragment.dialog.TitledValue;
import com.bravano.vvportal.helper.BitmapUtils;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.helper.DeviceIdMigrator;
import com.bravano.vvportal.helper.LogUtil;
import com.bravano.vvportal.helper.PushMessageHandler;
import com.bravano.vvportal.helper.QrUrlResolver;
import com.bravano.vvportal.image.ImageDisplay;
import com.bravano.vvportal.image.ImageLoaderHelper;
import com.bravano.vvportal.image.VolleyImageCache;
import com.bravano.vvportal.logs.CrashHandler;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.BookDetail;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.TypedValue2;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.promo.data.PromoData;
import com.bravano.vvportal.promo.data.PromoInfo;
import com.bravano.vvportal.statistic.dao.AddShelfDao;
import com.bravano.vvportal.statistic.store.StatisticEntry;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

public final class BaseApplication extends MultiDexApplication {
    /**
     * Assigned at the start of onCreate. Static helpers here dereference it, so they need onCreate
     * to have run.
     */
    public static BaseApplication instance;
    public static int lastTabIndex = -1;
    /**
     * Single-thread pool, so its tasks run one at a time in submission order. Both executors stay
     * null until initConfig.
     */
    public ExecutorService singleExecutor;
    public ExecutorService threadPool;

    public boolean initialized = false;

    public BookLoadEvent pageConfig;
    public TypedValue2 themeInfo;
    public Bitmap themeBitmap;

    public RequestQueue requestQueue;
    public ImageLoader imageLoader;
    public ImageDisplay imageDisplay;
    public ImageLoaderHelper imageLoaderHelper;

    public UserInfo userInfo;
    public UserInfo deviceUser;
    public UserInfo guestInfo;
    public boolean pendingLogin;
    public boolean pendingUpdate;

    public BabyInfo babyProfile;

    public boolean firstRun;
    public boolean versionChanged;

    public boolean wxResponded;
    public boolean wxLoginPending = false;

    public BookDetail appInfo;
    public String bookshelfTitle;
    public long startTime;

    public boolean needsRefresh;
    public StatisticEntry sessionStat;
    public StatisticEntry sessionStatB;

    public PromoInfo promoInfo;
    public PromoData promoData;
    public String deviceId;

    public boolean shelfLoaded = false;
    public boolean storeLoaded = false;
    public boolean dictLoaded = false;
    public boolean microLibLoaded = false;

    public String lastUrl;
    public TitledValue progressDialog;

    public PeriodGoods readerConfig = null;

    public int screenMode;

    public int position = -1;
    public int lastCategory = -1;
    public boolean isDownloading = false;
    public boolean isRefreshing = false;

    /**
     * Selects which credentials getAppId and getAppSecret return. WXEntryActivity resets it to 0
     * after each WeChat response.
     */
    public int appMode;
    public boolean pendingSync;

    public int selectedIndex = -1;

    public boolean hasUpdate = false;

    public boolean hasPendingPush = false;
    /**
     * Parallel lists: entry i of keys belongs to entry i of values. addPair and clearPairs keep
     * the two lists the same length.
     */
    public ArrayList<String> keys;
    public ArrayList<String> values;
    /**
     * In-memory guard for initDatabaseOnce within one process. The persisted pending flag covers
     * later launches.
     */
    private boolean dbInitialized = false;
    public int clickableTime;//可以点击的时间临界点
    public int clickableTimeEpub;//可以点击的时间临界点
    public boolean reloadRequired = false;
    /**
     * Written together with reloadRequired by setReloadState. The pair -1 and false is the reset
     * state used by resetReaderState.
     */
    public int pendingPage = -1;
    // Last network type GlobalReceiver handled; -1 until the first broadcast.
    public static int lastState = -1;
    // Set while the current lesson plays from the network rather than a downloaded file.
    public boolean streamingOnline;
    // Set when ServiceLauncher handed a URL to an activity outside the app.
    public boolean openedExternalApp;

    /**
     * packageName must be set before initVersionInfo, which looks up the package info by it.
     */
    public void initAppInfo() {
        appInfo = new BookDetail();
        appInfo.packageName = getPackageName();
        appInfo.clientType = 902;
        // For example, model "X1" on release "12" gives "X1_12".
        appInfo.deviceType = Build.MODEL + "_" + Build.VERSION.RELEASE;
        appInfo.baseId = "-1";
        appInfo.companyId = "-1";
        appInfo.filesDir = getFilesDir().getPath();
        initVersionInfo();
        initDeviceInfo();
    }

    /**
     * The theme colour is the top-left pixel of a resource image, so replacing that image changes
     * the colour.
     */
    private void initThemeColor() {
        themeInfo = new TypedValue2();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScreenDensity = 1;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.app_theme_pixel, options);
        themeInfo.themeColor = bitmap.getPixel(0, 0);
        themeInfo.backgroundColor = getResources().getColor(R.color.window_background);
    }


    /**
     * Differs from initRefreshHeaderAlt only in the order of the two primary colours. Each call
     * installs the default header creator, and onCreate installs the Alt one.
     */
    public static void initRefreshHeader() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.common_title_color, R.color.c_f3f3f3);
            com.scwang.smart.refresh.header.ClassicsHeader header = new com.scwang.smart.refresh.header.ClassicsHeader(context);
            header.setTextSizeTitle(14.0f);
            header.setTextSizeTime(12.0f);
            header.setDrawableSize(14.0f);
            header.setEnableLastTime(false);
            return header;
        });
    }

    public static void initRefreshFooter() {
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> {
            com.scwang.smart.refresh.footer.ClassicsFooter footer = new com.scwang.smart.refresh.footer.ClassicsFooter(context);
            footer.setDrawableSize(20.0f);
            return footer;
        });
    }

    public static void initRefreshHeaderAlt() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> {
            layout.setPrimaryColorsId(R.color.c_f3f3f3, R.color.common_title_color);
            com.scwang.smart.refresh.header.ClassicsHeader header = new com.scwang.smart.refresh.header.ClassicsHeader(context);
            header.setTextSizeTitle(14.0f);
            header.setTextSizeTime(12.0f);
            header.setDrawableSize(14.0f);
            header.setEnableLastTime(false);
            return header;
        });
    }

    /**
     * Returns false, so onCreate runs the full initialisation.
     */
    private boolean shouldSkipInit() {
        return false;
    }

    /**
     * versionChanged is true when no version is stored or the stored one differs from
     * LogConfig.version. The current version is then stored, so the next launch of the same build
     * sees false.
     */
    private void initVersionState() {
        String lastVersion = AppSettings.getLastConfigVersion();
        versionChanged = TextUtils.isEmpty(lastVersion) || !lastVersion.equals(LogConfig.version);
        AppSettings.setLastConfigVersion(LogConfig.version);
    }

    private void setupHooks() {
    }

    /**
     * Hands the badge count to ShortcutBadger with instance as the context, so it needs onCreate
     * to have run.
     */
    public static void postNotification(int count, Notification notification) {
        me.leolin.shortcutbadger.ShortcutBadger.applyNotification(instance, notification, count);
    }

    public static void setReloadState(int page, boolean reload) {
        BaseApplication.instance.reloadRequired = reload;
        BaseApplication.instance.pendingPage = page;
    }

    /**
     * checkDatabaseFlag runs synchronously, before the queued cleanup can delete vvportal_2_2.db,
     * so the check still sees that file if it existed.
     */
    private void initStartup() {
        checkDatabaseFlag();
        cleanOldDatabases();
        initDatabaseAsync();
    }

    /**
     * Marks a new install when the vvportal_2_2.db database is absent. The flag is only ever set
     * to true here, never cleared.
     */
    private void checkDatabaseFlag() {
        if (!AppSettings.isNewInstall()) {
            String[] databases = databaseList();
            boolean found = false;
            if (databases != null) {
                for (String name : databases) {
                    if (name.equals("vvportal_2_2.db")) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                AppSettings.setNewInstall(true);
            }
        }
    }

    /**
     * Runs once per install, guarded by the old-data flag. An exception thrown before the flag is
     * stored leaves it unset, so the next launch tries again. The exception is only logged.
     */
    private void cleanOldDatabases() {
        singleExecutor.execute(() -> {
            try {
                if (!AppSettings.isOldDataCleared()) {
                    deleteDatabase("startiadownload.db");
                    deleteDatabase("vvportal_2_2.db");
                    AppSettings.setOldDataCleared();
                    BitmapUtils.reset();
                    BitmapUtils.init();
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        });
    }

    /**
     * Does nothing once both entries are held in memory. Otherwise it queries the statistics
     * database on the calling thread.
     */
    @SuppressLint("CheckResult")
    public static void loadStatisticsIfNeeded() {
        if (instance.sessionStat == null || instance.sessionStatB == null) {
            AddShelfDao dao = StatisticDatabase.getInstance(instance).getEventDao();
            StatisticEntry stat = dao.findByType(1);
            StatisticEntry statB = dao.findByType(2);
            // In seconds, to match the stored timestamp.
            long now = System.currentTimeMillis() / 1000;
            // A stored config stays in force until a fresh one is stored, so a fetch that fails
            // (offline) leaves the services the older one. It is fetched afresh after one day.
            if (stat != null && statB != null) {
                instance.sessionStat = stat;
                instance.sessionStatB = statB;
            }
            // Only the first entry's age is checked. For example, a timestamp 90000 s old exceeds
            // 86400 and triggers a fetch, while the stored pair stays in use.
            if (stat == null || statB == null || now - stat.timestamp > 86400L) {
                try {
                    NetworkUtils.requestStatisticConfig().subscribe((pair, throwable) -> {
                        if (pair != null) {
                            ActionLogger.saveStatisticConfig(pair);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tracks the previously installed version. On the first run the current version is stored as
     * both values. Going from saved "1.0" to "1.1" makes "1.0" previous and "1.1" saved. A
     * relaunch of "1.1" reads "1.0" back as previous.
     */
    private void initVersionInfo() {
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(appInfo.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty version name, which is then compared and stored
            // like any other.
            versionName = "";
            LogFiles.logError(e);
        }
        String oldVersion = AppSettings.getSavedVersion();
        if (TextUtils.isEmpty(oldVersion)) {
            AppSettings.setPreviousVersion(versionName);
            AppSettings.setSavedVersion(versionName);
            appInfo.previousVersion = versionName;
        } else if (!oldVersion.equals(versionName)) {
            AppSettings.setPreviousVersion(oldVersion);
            AppSettings.setSavedVersion(versionName);
            appInfo.previousVersion = oldVersion;
        } else {
            appInfo.previousVersion = AppSettings.getPreviousVersion();
        }
        appInfo.versionName = versionName;
    }

    /**
     * Must run before initStartup, whose steps submit work to singleExecutor.
     */
    private void initConfig() {
        initialized = true;
        firstRun = AppSettings.isFirstRun();
        bookshelfTitle = AppSettings.getBookshelfTitle();
        clickableTime = getResources().getInteger(R.integer.clickable_time);
        clickableTimeEpub = getResources().getInteger(R.integer.clickable_time_epubx);
        startTime = AppSettings.getStartTime();

        singleExecutor = ThreadUtils.getSinglePool();
        threadPool = ThreadUtils.getCachedPool();
        imageDisplay = new ImageDisplay();
        imageLoaderHelper = new ImageLoaderHelper();
        requestQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(requestQueue, new VolleyImageCache());
        VolleyLog.DEBUG = false;

        keys = new ArrayList<>();
        values = new ArrayList<>();

        // installDefaultEventBus throws if the default bus already exists, so this has to come
        // before any EventBus.getDefault() call.
        EventBusBuilder builder = EventBus.builder();
        builder.addIndex(new EventBusIndex());
        builder.installDefaultEventBus();
    }

    /**
     * If no hardware id is stored, the DemoTool value is adopted. If it matches the stored one,
     * nothing is written. If it differs, data is migrated from the old id and the new id is
     * stored. In that last case appInfo keeps the old id for the rest of this run.
     */
    private void initDeviceInfo() {
        appInfo.hardwareId = AppSettings.getHardwareId();
        String deviceId = DemoTool.socialETeemo();

        if (TextUtils.isEmpty(appInfo.hardwareId)) {
            appInfo.hardwareId = deviceId;
        } else {
            if (appInfo.hardwareId.equals(deviceId)) {
                return;
            } else {
                DeviceIdMigrator.getInstance().migrate(appInfo.hardwareId);
            }
        }
        AppSettings.setHardwareId(deviceId);
    }

    /**
     * Generated once and persisted, so later launches reuse it. An empty result from the generator
     * falls back to "1".
     */
    private void initDeviceId() {
        deviceId = AppSettings.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = FilePaths.generateId(Integer.MAX_VALUE);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "1";
            }
            AppSettings.setDeviceId(deviceId);
        }
    }

    private void loadSqlCipher() {
        SQLiteDatabase.loadLibs(this);
    }

    public void initDemoSdks() {
        DemoTool.socialEJanna(this);
        DemoTool.socialEKatarina(Runtime.getRuntime());
        DemoTool.socialEAkali(this);
        DemoTool.socialEAnnie(this);
    }

    private boolean isModeThree() {
        return appMode == 3;
    }

    private boolean isModeTwo() {
        return appMode == 2;
    }

    private boolean isModeOne() {
        return appMode == 1;
    }

    /**
     * Sets the target activity on the caller's intent by app flavour. The first matching check
     * wins. The micro-library case also adds IS_PURE and returns before the shared setClass, and
     * any other flavour gets BookSetActivity.
     */
    public void routeIntentByUserType(Intent routeIntent) {
        Class activityClass;
        if (CommonUtils.isDictApp()) {
            activityClass = DictActivity.class;
        } else if (CommonUtils.isBookStoreApp()) {
            activityClass = BookStoreActivity.class;
        } else if (CommonUtils.isMicroLibApp()) {
            routeIntent.setClass(this, MicroLibActivity.class);
            routeIntent.putExtra("IS_PURE", true);
            return;
        } else {
            activityClass = BookSetActivity.class;
        }
        routeIntent.setClass(this, activityClass);
    }

    public static boolean isLargeScreen() {
        return com.blankj.utilcode.util.DeviceUtils.isTablet();
    }

    private void logDisplayMetrics() {
        LogFiles.logInfo("density->" + DeviceUtil.getDisplayMetrics().density);
        LogFiles.logInfo("widthPX->" + DeviceUtil.getDisplayMetrics().widthPixels);
        LogFiles.logInfo("heightPX->" + DeviceUtil.getDisplayMetrics().heightPixels);
    }

    /**
     * Queued after cleanOldDatabases' task on the same single-thread pool, so migration runs only
     * after the old files are handled. The connection is closed in finally even when migration or
     * cleanup throws.
     */
    private void initDatabaseAsync() {
        singleExecutor.execute(() -> {
            initHomeData();
            DbConnection connection = CourseDatabase.getInstance().openDatabase();
            try {
                BookDatabaseManager.getInstance().migrate(connection);
                BookDatabaseManager.getInstance().cleanup(connection);
            } catch (Exception e) {
                LogFiles.logError(e);
            } finally {
                CourseDatabase.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Registers only when push is enabled and a user is given, using the user id as the account
     * string. The registration result is ignored.
     */
    public void registerXgPush(UserInfo info) {
        if (LoginConfig.isPushEnabled() && info != null) {
            PushMessageHandler.init();
            XGPushManager.registerPush(this, String.valueOf(info.userId), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                }

                @Override
                public void onFail(Object data, int errorCode, String msg) {
                }
            });
        }
    }

    public void addRequest(ApiRequest request) {
        // 30000 ms initial timeout, with at most one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(request);
    }

    public void cancelRequestByTag(String tag) {
        // Volley's cancelAll rejects a null tag, so a null tag is skipped.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (shouldSkipInit()) return;

        // Set before every other step, because initHomeData and the static helpers go through
        // BaseApplication.instance.
        instance = this;
        screenMode = AppSettings.getScreenMode();
        LogFiles.reportLog();
        initRefreshHeaderAlt();
        initRefreshFooter();
        initConfig();
        initDeviceId();
        initThemeColor();
        initAppInfo();
        initVersionState();
        BitmapUtils.init();
        CrashHandler.getInstance();
        initStartup();
        loadSqlCipher();
        initDemoSdks();
        logDisplayMetrics();
        setupHooks();
    }

    /**
     * Appends to both lists so their indexes stay aligned.
     */
    public void addPair(String item, String value) {
        keys.add(item);
        values.add(value);
    }

    public void clearPairs() {
        keys.clear();
        values.clear();
        // keys is empty at this point, so the badge is set to a count of 0.
        postNotification(keys.size(), null);
    }

    /**
     * The value depends on appMode. Any mode other than 1, 2 or 3, including the 0 left by
     * WXEntryActivity, gives null.
     */
    public String getAppId() {
        if (isModeOne()) return "";
        if (isModeTwo()) return "";
        if (isModeThree()) return "-1";
        return null;
    }

    /**
     * Only modes 2 and 3 have a branch here. Mode 1 and every other mode give null.
     */
    public String getAppSecret() {
        if (isModeTwo()) return "123";
        if (isModeThree()) return "-1";
        return null;
    }


    /**
     * Fetches only when either object is missing, and then replaces both.
     */
    public void initHomeData() {
        if (BaseApplication.instance.promoData == null
                || BaseApplication.instance.promoInfo == null) {
            promoData = QrUrlResolver.getPromoData();
            promoInfo = QrUrlResolver.getPromoInfo();
        }
    }

    public void releaseResources() {
    }

    public void resetReaderState() {
        BaseApplication.setReloadState(-1, false);
        BaseApplication.instance.isRefreshing = false;
    }

    /**
     * Runs only while the persisted pending flag is set and not already done in this process. The
     * flag is cleared before the work, so a failure part-way is not retried on later calls.
     */
    public void initDatabaseOnce() {
        if (!AppSettings.isDbInitPending() || dbInitialized) return;
        DatabaseConnection connection = DatabaseManager.getInstance().openDatabase();
        try {
            AppSettings.clearDbInitPending();
            ItemDao.getInstance().prepare(connection);
            // With no logged-in user, a user record with null fields is saved.
            if (BaseApplication.instance.userInfo == null) {
                LogUtil.saveUser(connection, null, null, false);
            }
            // The same current time in milliseconds is passed for both values.
            if (TextUtils.isEmpty(BaseApplication.instance.appInfo.firstLaunchTime)) {
                String time = String.valueOf(System.currentTimeMillis());
                LogUtil.saveFirstLaunch(time, time);
            }
            dbInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Dereferences userInfo, so a user must be set. True only for a non-anonymous user in a baby
     * app with no baby profile yet.
     */
    public boolean needsUserSetup() {
        return !BaseApplication.instance.userInfo.isAnonymous()
                && BaseApplication.instance.appInfo.isBabyApp()
                && BaseApplication.instance.babyProfile == null;
    }
}
