/*
 * Base activity for the app's screens: it sorts the concrete subclass into a numeric screen type,
 * fixes orientation and window flags, and starts app initialisation on the application's thread
 * pool. Initialisation opens the database and either loads the member right away or logs the app
 * open and waits for init broadcasts. Those broadcasts are matched to this instance by the
 * per-launch initActionId suffix. It also routes content to viewers, pay dialogs or the browser,
 * and shows login, kick, purchase-record and recharge fragments. Most shared state lives on
 * BaseApplication.instance, and onCreate's call order matters because later steps read fields that
 * earlier steps set.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.baby.BabyInitFragment;
import com.bravano.vvportal.browser.ServiceLauncher;
import com.bravano.vvportal.bugfix.DummyActivity;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;
import com.bravano.vvportal.fragment.data.ShelfContentFragment;
import com.bravano.vvportal.goods.GoodsPayFragment;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.helper.LogUtil;
import com.bravano.vvportal.listener.DialogClickListener;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.login.LoginFragment;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.recharge.RechargeFragment;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.event.PlaybackEvent;
import com.bravano.vvportal.multimedia.event.PlaybackStopEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.statistic.StatisticService;
import com.bravano.vvportal.vip.AgreePrivacyFragment;
import com.bravano.vvportal.pay.ErrorReporter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;

public abstract class BaseAppActivity extends WifiAlertActivity
        implements PayDialogFragment.PayDialogCallback {

    /**
     * Joined with initTime in onCreate to build ownerTag, so each activity instance gets its own
     * request tag.
     */
    private static final String TAG = BaseAppActivity.class.getSimpleName();
    /**
     * Static, so one double-back window is shared by every screen rather than kept per instance.
     */
    protected static long lastBackPressTime = 0;

    /**
     * Tag for this instance's requests; onDestroy cancels every request carrying it.
     */
    private String ownerTag;
    /**
     * Suffix appended to every init broadcast action, so one instance ignores another's init
     * results; it survives recreation through the saved state.
     */
    private String initActionId;
    /**
     * Headless fragment found or added under the tag "TOKEN_ACT_DATA_HOLDER"; the fragment manager
     * keeps it across recreation.
     */
    private ShelfContentFragment dataHolder;
    /**
     * True while a login or pay dialog has locked the screen to portrait; resetLoginState clears
     * it, and it is saved with the instance state.
     */
    public boolean forcePort;
    public boolean wxLogin;

    /**
     * Orientation chosen by initOrientation, either stored in settings or computed on the first
     * launch.
     */
    public int orientation2;

    /**
     * Created lazily by initTencent and null before that call.
     */
    public Tencent tencent;
    /**
     * Also created by initTencent; onActivityResult hands it to the Tencent SDK, so results
     * arriving before initTencent pass a null listener.
     */
    public TencentLoginListener loginListener;

    /**
     * Created in onCreate and reattached to restored kick and permission dialogs.
     */
    private AlertCallback alertCallback;
    /**
     * Null until onCreate creates it after initViews and onSetup, so those hooks must not call
     * showErrorAndExit or showPrivacyIfNeeded.
     */
    private Handler handler;
    private InitEventReceiver initReceiver;

    /**
     * View id that the purchase record and recharge fragments are added into.
     */
    public int purchaseContainerId;
    /**
     * View id that the goods pay fragment is added into.
     */
    protected int goodsPayContainerId;

    protected long initTime;

    /**
     * msgRes is appended to the text as a plain number and is not looked up as a resource. For
     * example, code 3 shows the sts_14005 text followed by "3". Codes used here are 1 (permission
     * alert), 2 (init broadcast failure), 3 (SQL error) and 4 (app-info check failure). The toast
     * is moved to the UI thread because callers run on the pool. The process exits after 4000 ms
     * unless onDestroy removes the posted exit first.
     */
    private void showErrorAndExit(int msgRes) {
        runOnUiThread(() ->
                Toast.makeText(BaseAppActivity.this, getString(R.string.sts_14005) + msgRes, Toast.LENGTH_SHORT).show());
        handler.postDelayed(() -> System.exit(0), 4000);
    }

    /**
     * Single entry point for initialisation, reached from onCreate, from onRestart on the welcome
     * screen and from restartAppInit.
     */
    private void initAppData() {
        initInBackground();
    }

    /** Runs the app initialisation again; the shelf screens do so when the points dialog closes. */
    protected void restartAppInit() {
        initAppData();
    }

    protected abstract void initViews();

    /**
     * When a launcher MAIN intent starts a second copy that is not the task root, that copy
     * finishes, so the user returns to the task already running. Returning true tells onCreate to
     * stop.
     */
    private boolean finishIfDuplicateLauncher() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return true;
                }
            }
        }
        return false;
    }

    // Portrait when the device's natural orientation is portrait, landscape otherwise.
    private int computeOrientation() {
        WindowManager window = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        if (null == window) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        Display display = window.getDefaultDisplay();
        if (null == display) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        Configuration configuration = getResources().getConfiguration();
        int rotation = display.getRotation();
        if (((Surface.ROTATION_0 == rotation || Surface.ROTATION_180 == rotation) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Returns false when the app info must be fetched again: the version changed, or companyId or
     * appId is empty or "-1". In that case it calls LogUtil.initApp, and the caller sets
     * pendingLogin. An exception logs, exits with code 4 and also returns false. True means the
     * cached app info can be used and the member can be loaded from the database.
     */
    private boolean logAppOpen() {
        try {
            if (BaseApplication.instance.versionChanged ||
                    (TextUtils.isEmpty(BaseApplication.instance.appInfo.companyId) || TextUtils.equals(BaseApplication.instance.appInfo.companyId, "-1")) ||
                    (TextUtils.isEmpty(BaseApplication.instance.appInfo.appId) || TextUtils.equals(BaseApplication.instance.appInfo.appId, "-1"))) {

                LogUtil.initApp(ownerTag, System.currentTimeMillis(), initActionId);
                return false;
            }
        } catch (Exception e) {
            LogFiles.logError(e);
            showErrorAndExit(4);
            return false;
        }
        return true;
    }

    /**
     * Runs once the member is known, either from the database path or from the member-success
     * broadcast.
     */
    private void afterMemberInit() {
        // Cleared so the next checkInitState can take the cached path instead of reloading the
        // member.
        BaseApplication.instance.versionChanged = false;

        clearStoredState();

        // The welcome screen fetches app info next; the receiver reacts to the app-info result
        // broadcasts. Only the pure micro library screen, the one case where shouldShowLogin is
        // false, resets login instead.
        if (isWelcomeMode()) {
            LogUtil.fetchAppInfo(ownerTag, initActionId);
            ErrorReporter.report();
        } else if (!shouldShowLogin()) {
            LoginApi.resetLogin();
        }
    }

    /**
     * The connection is always closed in finally, even when onDatabaseReady throws. An
     * SQLException exits with code 3.
     */
    private void initFromDatabase() {
        DatabaseConnection con = DatabaseManager.getInstance().openConnection();
        try {
            onDatabaseReady(con);
        } catch (SQLException e) {
            LogFiles.logError(e);
            showErrorAndExit(3);
        } finally {
            DatabaseManager.getInstance().closeConnection();
        }
    }

    /**
     * initDatabaseOnce runs first on the pool thread, because both branches below depend on the
     * database.
     */
    private void initInBackground() {
        BaseApplication.instance.threadPool.execute(() -> {
            BaseApplication.instance.initDatabaseOnce();
            if (logAppOpen())
                initFromDatabase();
            else
                BaseApplication.instance.pendingLogin = true;
        });
    }

    /**
     * Screen type code set by resolveActivityType; it stays 0 for a subclass that matches none of
     * its checks.
     */
    private int activityType;

    // Codes: 1 book store, 2 book set, 3 viewer, 4 micro library, 5 pure micro library, 6 welcome.
    private void resolveActivityType() {
        if (this instanceof WelcomeActivity) {
            activityType = 6;
        } else if (this instanceof BookSetActivity) {
            activityType = 2;
        } else if (this instanceof BookStoreActivity) {
            activityType = 1;
        } else if (this instanceof MicroLibActivity) {
            // IS_PURE defaults to true, so a micro library intent without the extra gets code 5.
            boolean isPure = getIntent().getBooleanExtra("IS_PURE", true);
            activityType = isPure ? 5 : 4;
        } else if (this instanceof BaseViewerActivity) {
            activityType = 3;
        }
    }

    /**
     * Hook called first in onDestroy, while the receiver, handler and requests are still live.
     */
    protected void onPreDestroy() {}

    public boolean isWelcomeMode() {
        return activityType == 6;
    }

    public boolean isBookSetMode() {
        return activityType == 2;
    }

    public boolean isBookStoreMode() {
        return activityType == 1;
    }

    /**
     * True for both micro library codes, 4 and 5.
     */
    public boolean isBrowseMode() {
        int current = activityType;
        return current == 4 || current == 5;
    }

    public boolean isMicroLibFull() {
        return activityType == 4;
    }

    public boolean isMicroLibPure() {
        return activityType == 5;
    }

    public boolean isFragmentMode() {
        return activityType == 3;
    }

    public boolean isSplashMode() {
        return activityType == 8;
    }

    /**
     * handleInitError uses this to skip its error handling once the shelf has loaded.
     */
    public boolean isSpecialActivity() {
        return isBookSetMode() || isBookStoreMode() || isMicroLibPure() || isSplashMode();
    }

    /**
     * False only for the pure micro library (code 5); every other code, including 3, gives true.
     */
    public boolean shouldShowLogin() {
        return activityType == 3 || !isMicroLibPure();
    }

    /**
     * The agreement fragment opens 300 ms later through handler, which onDestroy clears. True
     * means the agreement has been scheduled.
     */
    protected boolean showPrivacyIfNeeded() {
        if (BaseApplication.instance.appInfo.needsPrivacyAgreement() && !AppSettings.isPrivacyAgreed()) {
            handler.postDelayed(() -> AgreePrivacyFragment.showAgreement(getSupportFragmentManager()), 300L);
            return true;
        }
        return false;
    }

    /**
     * A stored value of 0 means no orientation has been saved yet. The computed value is then
     * persisted, so later launches reuse the first result.
     */
    private void initOrientation() {
        int orientation = AppSettings.getOrientation();
        if (orientation == 0) {
            orientation = computeOrientation();
            AppSettings.setOrientation(orientation);
        }
        orientation2 = orientation;
    }

    /**
     * Looking the fragment up by tag first keeps a recreated activity from adding a second holder.
     */
    private void attachDataHolder() {
        FragmentManager fm = getSupportFragmentManager();
        dataHolder = (ShelfContentFragment) fm.findFragmentByTag("TOKEN_ACT_DATA_HOLDER");
        if (dataHolder == null) {
            dataHolder = new ShelfContentFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(dataHolder, "TOKEN_ACT_DATA_HOLDER");
            transaction.commit();
        }
    }

    /**
     * Each action gets initActionId as a suffix. For example, id "42" gives "APP_INIT_NET_FAIL42".
     * This must run after restoreState, which sets initActionId.
     */
    private void registerInitReceiver() {
        initReceiver = new InitEventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("APP_INIT_NET_FAIL" + initActionId);
        intentFilter.addAction("APP_INIT_SERVER_FAIL" + initActionId);
        intentFilter.addAction("APP_INIT_MEMBER_SUCCESS" + initActionId);
        intentFilter.addAction("APP_INIT_TOKEN_SUCCESS" + initActionId);
        intentFilter.addAction("app_get_app_info_success" + initActionId);
        intentFilter.addAction("app_get_app_info_fail" + initActionId);
        BroadcastHelper.register(initReceiver, intentFilter);
    }

    /**
     * Viewer screens get the viewer defaults, except MultimediaActivity and BookActivity, which
     * get no flags here. All other screens get the general defaults.
     */
    private void applyWindowFlags() {
        if (isFragmentMode()) {
            if (!(this instanceof MultimediaActivity) && !(this instanceof BookActivity)) {
                ClickGuard.applyViewerDefault(this);
            }
        } else {
            ClickGuard.applyDefault(this);
        }
    }

    /**
     * Dialog fragments restored after recreation come back without their listeners; this
     * reconnects them. It needs alertCallback, so it runs after that field is created.
     */
    private void restoreDialogCallbacks() {
        FragmentManager fm = getSupportFragmentManager();
        PayDialogFragment pay = (PayDialogFragment) fm.findFragmentByTag("FRAG_PAY");
        AlertDialogFragment kick = (AlertDialogFragment) fm.findFragmentByTag("ALERT_KICK_MEMBER");
        AlertDialogFragment perm = (AlertDialogFragment) fm.findFragmentByTag("ALERT_PERMISSION_SD_CARD");
        if (pay != null)
            pay.setCallback(this);
        if (kick != null)
            kick.setButtonClickListener(alertCallback);
        if (perm != null)
            perm.setButtonClickListener(alertCallback);
    }

    /**
     * Each pay dialog outcome ends by releasing the portrait lock that openContent set.
     */
    @Override
    public void onLoadFailed() {
        resetLoginState();
    }

    /**
     * Undoes the portrait lock applied by showLoginDirect, showLoginNoFlags and openContent.
     */
    private void resetLoginState() {
        forcePort = false;
        ClickGuard.releaseOrientation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs first because applyWindowFlags, isWelcomeMode and the other mode checks read
        // activityType.
        resolveActivityType();
        attachDataHolder();
        initViews();
        initOrientation();
        applyWindowFlags();
        onSetup();

        // Returning here leaves initReceiver and handler null, which onDestroy checks before use.
        if (isWelcomeMode()) {
            BaseApplication.instance.clearPairs();
            if (finishIfDuplicateLauncher()) return;
        }

        // restoreState must run before registerInitReceiver, because the receiver's actions use
        // initActionId.
        restoreState(savedInstanceState);
        registerInitReceiver();
        initTime = System.currentTimeMillis();
        ownerTag = TAG + initTime;
        handler = new Handler();
        alertCallback = new AlertCallback();
        restoreDialogCallbacks();

        // Runs last, so the receiver is already registered before any init broadcast can arrive.
        initAppData();
    }

    protected void onSetup() {}

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only the welcome screen reruns initialisation when the user comes back to it.
        if (isWelcomeMode())
            initAppData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * onPreDestroy runs first. Removing the handler's callbacks also drops a pending delayed exit
     * or privacy dialog. Requests tagged with ownerTag are then cancelled.
     */
    @Override
    protected void onDestroy() {
        onPreDestroy();

        if (initReceiver != null)
            BroadcastHelper.unregister(initReceiver);
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        BaseApplication.instance.cancelRequestByTag(ownerTag);
        super.onDestroy();
    }

    /**
     * These three values let a recreated activity keep its portrait lock, listen for the same init
     * actions and keep its WeChat login flag.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_FORCE_PORT", forcePort);
        outState.putString("KEY_INIT_ACTION_ID", initActionId);
        outState.putBoolean("KEY_WX_LOGIN", wxLogin);
    }

    /**
     * A fresh start uses the current time in milliseconds as the action id. A restored instance
     * reuses its old id, so broadcasts for the earlier launch still match.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            forcePort = savedInstanceState.getBoolean("KEY_FORCE_PORT");
            initActionId = savedInstanceState.getString("KEY_INIT_ACTION_ID");
            wxLogin = savedInstanceState.getBoolean("KEY_WX_LOGIN");
        } else {
            initActionId = String.valueOf(System.currentTimeMillis());
            wxLogin = false;
        }
    }

    /**
     * When login mode is 1 and a user is loaded, reports that user's id to ErrorReporter.
     */
    private void clearStoredState() {
        if (AppSettings.getLoginMode() == 1) {
            if (BaseApplication.instance.userInfo != null) {
                ErrorReporter.reportUser(BaseApplication.instance.userInfo.userId);
            }
        }
    }

    /**
     * Drops the device user, theme bitmap and last URL cached on the application.
     */
    protected void clearGlobalState() {
        BaseApplication.instance.deviceUser = null;
        BaseApplication.instance.themeBitmap = null;
        BaseApplication.instance.lastUrl = null;
    }

    /**
     * The tag "ALERT_KICK_MEMBER" makes AlertCallback release the device login on a positive
     * click. Login type 1 and an empty account are passed.
     */
    public void showKickMemberAlertWithMessage(String title, String message) {
        AlertDialogHelper.showAlertWithListener(
                this.getResources(),
                this.getSupportFragmentManager(),
                "ALERT_KICK_MEMBER",
                alertCallback,
                title,
                message,
                1,
                "");
    }

    /**
     * Reads the account, password, token and user type that the dialog stored as tags on the
     * clicked view, then calls the server on the pool. If the user type tag is missing, unboxing
     * throws and the task ends without a call.
     */
    private void releaseDeviceLogin(View v) {
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                String uName = (String) v.getTag(R.id.release_device_login_account);
                String pWord = (String) v.getTag(R.id.release_device_login_password);
                String token = (String) v.getTag(R.id.release_device_login_token);
                int userType = (int) v.getTag(R.id.release_device_user_type);
                NetworkUtils.releaseDevice(new ResultCallback(this, uName, pWord), uName, pWord, userType, token);
            } catch (Exception ignored) {
            }
        });
    }

    public abstract void showLoginFromStart();

    /**
     * Closing the pay dialog releases the portrait lock.
     */
    @Override
    public void onDismiss() {
        resetLoginState();
    }

    public void dismissBabyInit() {
        BabyInitFragment.dismissBabyDialog(getSupportFragmentManager());
    }

    /** Closes the screen's loading dialogs. */
    public void dismissLoading() {
        ErrorReporter.hideLoading(getSupportFragmentManager());
    }

    public void showBabyInit(boolean first, boolean second) {
        BabyInitFragment.showBabyDialog(getSupportFragmentManager(), first, second);
    }

    /**
     * Only one purchase record page exists at a time. The back-stack entry lets back or
     * showBookInvalidToast pop it.
     */
    public void showPurchaseRecord(int bookId, int mode, int bookshelfId, int bookshelfType) {
        FragmentManager fm = getSupportFragmentManager();
        PurchaseRecordFragment fragment = (PurchaseRecordFragment) fm.findFragmentByTag("FRAG_PURCHASE_RECORD");
        if (fragment == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            PurchaseRecordFragment pfragment = PurchaseRecordFragment.newInstance(bookId, mode, bookshelfId, bookshelfType, false);
            transaction.addToBackStack(null);
            transaction.add(purchaseContainerId, pfragment, "FRAG_PURCHASE_RECORD");
            transaction.commit();
        }
    }

    /**
     * With the version unchanged and a user already loaded, no database load happens, and the
     * result is true only on the welcome screen. Otherwise LogUtil.loadMember decides. For
     * example, a book store screen with a cached user gets false and skips afterMemberInit.
     */
    private boolean checkInitState(DatabaseConnection con) {
        return !BaseApplication.instance.versionChanged && BaseApplication.instance.userInfo != null ?
                isWelcomeMode() : LogUtil.loadMember(con, ownerTag, initActionId, BaseApplication.instance.versionChanged);
    }

    /**
     * A true result from checkInitState leads on to afterMemberInit.
     */
    private void onDatabaseReady(DatabaseConnection con) throws SQLException {
        if (checkInitState(con)) {
            afterMemberInit();
        }
    }

    /**
     * Locks portrait before the dialog opens; resetLoginState releases it afterwards.
     */
    public void showLoginDirect() {
        forcePort = true;
        ClickGuard.forcePortrait(this);
        LoginFragment.showLoginDialog(getSupportFragmentManager(), false, true);
    }

    public void showLoginPrompt() {
        LoginFragment.showLoginDialog(getSupportFragmentManager(), true, false);
    }

    public void showLoginPromptAlt() {
        LoginFragment.showLoginDialogForced(getSupportFragmentManager(), true, false, true);
    }

    public void showBeenKickedAlert() {
        AlertDialogHelper.showAlert(this.getResources(), this.getSupportFragmentManager(), "ALERT_BEEN_KICK");
    }

    /**
     * Forwards every activity result to the Tencent SDK, which reports QQ login outcomes through
     * loginListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    /**
     * Without a network, the feature-unavailable message shows instead.
     */
    public void showGoodsPayOnly(Book book, ArrayList<MediaItem2> pList, MediaItem2 preview) {
        if (NetworkUtils.isNetworkAvailable()) {
            showGoodsPayFragment(book, pList, preview);
        } else {
            showFeatureUnavailable();
        }
    }

    /**
     * The tag lookup keeps a single goods pay page. The back-stack entry lets dismissGoodsPay pop
     * it.
     */
    private void showGoodsPayFragment(Book book, ArrayList<MediaItem2> pList, MediaItem2 preview) {
        FragmentManager fm = getSupportFragmentManager();
        GoodsPayFragment fragment = (GoodsPayFragment) fm.findFragmentByTag("FRAG_GOODS_PAY");
        if (fragment == null) {
            FragmentTransaction transaction = FragmentHelper2.newTransaction(fm);
            GoodsPayFragment gfragment = GoodsPayFragment.newInstance(book, pList, preview);
            transaction.addToBackStack(null);
            transaction.add(goodsPayContainerId, gfragment, "FRAG_GOODS_PAY");
            transaction.commit();
        }
    }

    /**
     * Opens the pay dialog at page 2.
     */
    public void showGoodsPay(Book book, ArrayList<MediaItem2> pList) {
        showGoodsPayAt(book, pList, 2);
    }

    /**
     * Needs both a network and period goods. The dialog opens in mode 1 with an empty compress
     * period and the given list and page.
     */
    public void showGoodsPayAt(Book book, ArrayList<MediaItem2> pList, int page) {
        if (NetworkUtils.isNetworkAvailable()) {
            PeriodGoods pGoods = book.periodGoods;
            if (pGoods != null) {
                openContentWithList(book.id, 1, book.goodsId, book.name, book.companyIdentifier, book.identifier, book.companyId, book.summary, pGoods, book.description, "", pList, page);
            } else {
                showFeatureUnavailable();
            }
        } else {
            showFeatureUnavailable();
        }
    }

    /**
     * A fast selection goes straight to the selection screen. A native chapter with exactly one
     * item that is not a collection opens that item directly, while 0 or 3 items open the
     * selection. Null items do nothing. A non-native chapter opens its URL.
     */
    public void handleBookSelection(Channel channel, ChapterInfo chapter, boolean fast) {
        if (fast) {
            openBookSelection(channel, chapter, true);
        } else {
            if (BookTypes.isNativeChapter(chapter)) {
                if (chapter.items != null) {
                    int size = chapter.items.size();
                    if (size != 0 && !chapter.isCollection() && size == 1) {
                        openBook(chapter.items.get(0));
                    } else {
                        openBookSelection(channel, chapter, false);
                    }
                }
            } else {
                openUrl(chapter.url);
            }
        }
    }

    protected abstract void openBookSelection(Channel channel, ChapterInfo chapter, boolean fast);

    /**
     * With a connection and period goods present, already purchased content does nothing. Content
     * that is neither book nor series type does nothing as well.
     */
    public void handleMediaItem(BookInfo bookInfo, String playlist, boolean autoPlay) {
        if (NetworkUtils.isNetworkAvailable()) {
            PeriodGoods pGoods = bookInfo.periodGoods;
            if (pGoods != null) {
                if (!pGoods.isPurchased()) {
                    if (BookTypes.isBookType(bookInfo.type)) {
                        // A book type is cast to Book, so the object must be a Book instance.
                        Book book = (Book) bookInfo;
                        openContent(book.id, 1, book.goodsId, book.name, book.companyIdentifier, book.identifier, book.companyId, book.summary, book.periodGoods, book.description, playlist, autoPlay);
                    } else if (BookTypes.isSeriesType(bookInfo.type)) {
                        ChapterInfo chapter = (ChapterInfo) bookInfo;
                        // A series is opened in mode 2 (the pay dialog's series goods) with goodsId
                        // -1 and an empty description, while books use mode 1.
                        openContent(chapter.id, 2, -1, chapter.name, chapter.companyIdentifier, chapter.identifier, chapter.companyId, chapter.description, chapter.periodGoods, "", "", autoPlay);
                    }
                }
            } else {
                showFeatureUnavailable();
            }
        } else {
            showFeatureUnavailable();
        }
    }

    /**
     * Autoplay comes from the period goods. Without goods it stays false, and handleMediaItem then
     * shows the unavailable message.
     */
    public void handleMediaItemChecked(BookInfo bookInfo, String playlist) {
        boolean autoPlay = false;
        PeriodGoods pGoods = bookInfo.periodGoods;
        if (pGoods != null) {
            autoPlay = pGoods.isAutoPlay();
        }
        handleMediaItem(bookInfo, playlist, autoPlay);
    }

    /**
     * Fills the kick dialog with the user's name as title, their login type and their account.
     */
    public void showKickMemberAlert(UserInfo userInfo) {
        AlertDialogHelper.showAlertWithListener(
                this.getResources(),
                this.getSupportFragmentManager(),
                "ALERT_KICK_MEMBER",
                alertCallback,
                userInfo.name,
                "",
                userInfo.loginType,
                userInfo.account);
    }

    /**
     * Returns 0 here.
     */
    public int getThemeColor() {
        return 0;
    }

    /**
     * Dismisses the pay dialog if one is showing.
     */
    public void restoreNotWifiAlert() {
        androidx.fragment.app.DialogFragment dialog = (PayDialogFragment) getSupportFragmentManager().findFragmentByTag("FRAG_PAY");
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Opens login with both flags false, after locking portrait; it is also reached when the pay
     * dialog asks for a login.
     */
    public void showLoginNoFlags() {
        forcePort = true;
        ClickGuard.forcePortrait(this);
        LoginFragment.showLoginDialog(getSupportFragmentManager(), false, false);
    }

    /**
     * Pops the top back-stack entry only while a purchase record page is present.
     */
    public void showBookInvalidToast() {
        FragmentManager fm = getSupportFragmentManager();
        PurchaseRecordFragment fragment = (PurchaseRecordFragment) fm.findFragmentByTag("FRAG_PURCHASE_RECORD");
        if (fragment != null) {
            fm.popBackStackImmediate();
        }
    }

    @Override
    public void onLoginBuy() {
        showLoginNoFlags();
    }

    /**
     * Two back presses within 2000 ms exit the app. For example, a press at t shows the toast; a
     * second press at t+1500 exits, while one at t+2500 shows the toast again. Exiting stops shelf
     * and store work, downloads, playback and statistics. It then calls super.onBackPressed,
     * starts DummyActivity and finishes.
     */
    public void initToast() {
        long current = System.currentTimeMillis();
        if (current - lastBackPressTime > 2000) {
            showToastRes(R.string.sts_14024);
            lastBackPressTime = current;
        } else {
            if (this instanceof BaseShelfActivity) {
                BaseShelfActivity shelfActivity = (BaseShelfActivity) this;
                shelfActivity.cancelShelfTasks();
                shelfActivity.unregisterShelfReceivers();
                shelfActivity.detachRefreshTask();
                shelfActivity.clearShelfCache();
            }

            if (this instanceof BookStoreActivity) {
                BookStoreActivity store = (BookStoreActivity) this;
                store.handleCachedSession();
                store.runPendingInit();
            }

            OfflineController.stopAll();
            EventBus.getDefault().post(new PlaybackEvent());
            StatisticService.stop(this);
            super.onBackPressed();

            Intent intent = new Intent(this, DummyActivity.class);
            startActivity(intent);

            finish();
        }
    }

    /**
     * A login ended in success: the dialog closes and the screens reload for the user. A login made
     * to bind a phone ends the same way, the binding having signed the account in.
     */
    public void onLoginFinished(boolean bindPhone) {
        LoginFragment.dismissLoginDialog(getSupportFragmentManager());
        BroadcastHelper.sendShelfRefresh(false);
    }

    /**
     * The account signed in has no phone yet (code 1216): the login dialog reopens in bind-phone
     * mode. The account stays with the server's pending sign-in, which the binding completes.
     */
    public void handleBoundPhone(String account, String password) {
        FragmentManager fm = getSupportFragmentManager();
        LoginFragment.dismissLoginDialog(fm);
        // The removal must be done before the lookup in showLoginDialog, or the old dialog is kept.
        fm.executePendingTransactions();
        LoginFragment.showLoginDialog(fm, false, true);
    }

    /**
     * Closes login and clears state, then posts LoginCancelEvent for subscribers.
     */
    public void onLoginSuccess() {
        registerReceiver2();
        EventBus.getDefault().post(new LoginCancelEvent());
    }

    /**
     * Closes the login dialog, releases the portrait lock and drops cached global state.
     */
    protected void registerReceiver2() {
        LoginFragment.dismissLoginDialog(getSupportFragmentManager());
        resetLoginState();
        clearGlobalState();
    }

    /**
     * Safe to call repeatedly; it creates each object only when still null.
     */
    public void initTencent() {
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", BaseApplication.instance);
        }
        if (loginListener == null) {
            loginListener = new TencentLoginListener();
        }
    }

    /**
     * Does nothing on a special screen once the shelf has loaded. Otherwise it shows a toast
     * chosen by memberExist, resets login and closes the login dialog.
     */
    public void handleInitError(boolean memberExist) {
        boolean handleable = true;
        if (isSpecialActivity() && BaseApplication.instance.shelfLoaded) {
            handleable = false;
        }
        if (handleable) {
            showToastRes(memberExist ? R.string.s0024 : R.string.sts_12007);
            LoginApi.resetLogin();
            registerReceiver2();
        }
    }

    /** Only the book-set screen opens its menu from a button, also from its personal page. */
    public boolean hasMenuButton() {
        return isBookSetMode();
    }

    /** Whether the personal page is in front; screens without one never show it. */
    public boolean isPersonalPageShown() {
        return false;
    }

    /** Baby stages (set up a profile, then growth records) exist only in the baby app. */
    public boolean hasBabyStage() {
        return BaseApplication.instance.appInfo.isBabyApp();
    }

    /** The baby profile changed: the lists chosen by it reload and keep their view. */
    public void refreshBabyStage() {
        BroadcastHelper.sendShelfRefresh(true);
    }

    /** Opens the coin recharge page over the screen; it leaves through clearFragmentStack. */
    public void openRecharge() {
        // The tag lookup keeps a single recharge page; it uses the same container as the purchase
        // record.
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("FRAG_RECHARGE") == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.addToBackStack(null);
            transaction.add(purchaseContainerId, RechargeFragment.newInstance(), "FRAG_RECHARGE");
            transaction.commit();
        }
    }

    /** Back to the screen's home state: every page opened over it closes. */
    public void backToHome() {
        clearFragmentStack();
    }

    /** Cover size (px) of a book in the lists of this screen. */
    public int getCoverWidth() {
        // Builds a new ViewConfig from the resources on every call.
        return new ViewConfig(getResources()).coverWidth;
    }

    public int getCoverHeight() {
        return new ViewConfig(getResources()).coverHeight;
    }

    /**
     * Opens a listed item: free or bought content opens in its viewer, anything else goes to the
     * pay dialog with the given playlist, so the purchase check stays on the pay path.
     */
    public void openBook(BookInfo info, String playlist) {
        if (info.isFree() || info.isPurchased()) {
            BookManager.getInstance().openBookWithType(this, info.id, info.bookType, info.companyId, info.companyIdentifier, info.identifier);
        } else {
            handleMediaItemChecked(info, playlist);
        }
    }

    /**
     * Pops every back-stack entry through FragmentHelper2.
     */
    public void clearFragmentStack() {
        FragmentHelper2.popAll(getSupportFragmentManager());
    }

    /**
     * The current session stops unless all three hold: this is a selection, playback was
     * force-stopped, and the previous and new lessons are not known to differ. For example,
     * previous book 5 lesson 2 against new book 5 lesson 2 keeps the session, while lesson 3 stops
     * it.
     */
    public void playMediaAndBrowse(MediaItem2 playingMedia, Book book, boolean isSelect) {
        if (NetworkUtils.isNetworkAvailable()) {
            MediaItem2 previousPlayback = MultimediaService.getPreviousLesson();
            if (!isSelect || !MultimediaService.isForcedStop() || (previousPlayback != null && playingMedia != null && (previousPlayback.bookId != playingMedia.bookId || previousPlayback.lessonId != playingMedia.lessonId))) {
                EventBus.getDefault().post(new PlaybackStopEvent(true));
                MultimediaService.clearFullSession();
            }

            // playingMedia null gives an empty extra. The launch below needs playingMedia and is
            // skipped without it.
            String extra;
            if (playingMedia != null) {
                // Puts the item id into the template; for example, template "play/{id}" with
                // itemId 7 gives "play/7".
                extra = playingMedia.urlTemplate.replace("{id}", String.valueOf(playingMedia.itemId));
            } else {
                extra = "";
            }

            if (playingMedia != null) {
                ServiceLauncher.openServiceUrlWithCallback(this, extra, playingMedia.itemId, playingMedia.productId, book, playingMedia);
                StatisticLogger.logContentEvent(playingMedia, book);
            }
        } else {
            showFeatureUnavailable();
        }
    }

    /**
     * A completed payment releases the portrait lock and pops the goods pay page.
     */
    @Override
    public void onPaySuccess2() {
        resetLoginState();
        dismissGoodsPay();
    }

    public void openUrl(String url) {
        ServiceLauncher.openServiceUrl(this, url);
    }

    public void openBrowserWithParams(String url, int itemId, int productId) {
        ServiceLauncher.openServiceUrlForIds(this, url, itemId, productId);
    }

    /**
     * Opens only content that is readable or playable; anything else is ignored.
     */
    public void openBook(BookLoadEvent bookLoadEvent) {
        if (bookLoadEvent.isReadable() || bookLoadEvent.isPlayable()) {
            ServiceLauncher.openService(this, bookLoadEvent);
        }
    }

    /**
     * Unlike openContent, it leaves the orientation alone and passes the playlist and page with
     * autoplay off.
     */
    private void openContentWithList(int bookId, int mode, int goodsId, String name
            , String companyIdentifier, String identifier, int companyId, String summary, PeriodGoods periodGoods, String description, String compressPeriod, ArrayList<MediaItem2> pList, int page) {
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogHelper.showPayDialog(fm, bookId, mode, goodsId, name, companyId, companyIdentifier, identifier, summary, this, periodGoods, description, compressPeriod, pList, page, false);
    }

    /**
     * Locks portrait before showing the pay dialog, with no list and page 1. This activity is the
     * dialog's callback, so onLoadFailed, onDismiss and onPaySuccess2 release the lock.
     */
    private void openContent(int bookId, int mode, int goodsId, String name, String companyIdentifier, String identifier, int companyId, String summary, PeriodGoods periodGoods, String description, String compressPeriod, boolean isAutoPlayPlaylist) {
        forcePort = true;
        ClickGuard.forcePortrait(this);

        FragmentManager fm = getSupportFragmentManager();
        AlertDialogHelper.showPayDialog(fm, bookId, mode, goodsId, name, companyId, companyIdentifier, identifier, summary, this, periodGoods, description, compressPeriod, null, 1, isAutoPlayPlaylist);
    }

    public ShelfContentFragment getDataHolder() {
        return dataHolder;
    }

    /**
     * Pops the top back-stack entry only while the goods pay page is present.
     */
    public void dismissGoodsPay() {
        FragmentManager fm = getSupportFragmentManager();
        GoodsPayFragment fragment = (GoodsPayFragment) fm.findFragmentByTag("FRAG_GOODS_PAY");
        if (fragment != null) {
            fm.popBackStackImmediate();
        }
    }

    /**
     * Handles init broadcasts that carry this instance's suffix. A server or network failure exits
     * with code 2. Token success reruns the database load, and member success runs
     * afterMemberInit. Either app-info result lets the welcome screen log the session end and move
     * on.
     */
    class InitEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action == null) return;

            if (action.equals("APP_INIT_SERVER_FAIL" + initActionId) || action.equals("APP_INIT_NET_FAIL" + initActionId)) {
                showErrorAndExit(2);

            } else if (action.equals("APP_INIT_TOKEN_SUCCESS" + initActionId)) {
                initFromDatabase();

            } else if (action.equals("APP_INIT_MEMBER_SUCCESS" + initActionId)) {
                afterMemberInit();
            } else if (action.equals("app_get_app_info_fail" + initActionId) || action.equals("app_get_app_info_success" + initActionId)) {
                if (isWelcomeMode()) {
                    StatisticLogger.logSessionEnd();
                    ((WelcomeActivity) BaseAppActivity.this).proceedAfterAppInfo();
                }
            }
        }
    }

    /**
     * Turns Tencent SDK login callbacks into EventBus events, so login screens can react without
     * holding this listener.
     */
    public class TencentLoginListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            EventBus.getDefault().post(new QQLoginCompleteEvent(o));
        }

        @Override
        public void onError(UiError uiError) {
            EventBus.getDefault().post(new QQLoginErrorEvent());
        }

        @Override
        public void onCancel() {
            EventBus.getDefault().post(new QQLoginCancelEvent());
        }
    }

    /**
     * The negative button does nothing. The positive button releases the device login for the kick
     * alert, and exits with code 1 for the SD card permission alert.
     */
    private class AlertCallback extends DialogClickListener {

        @Override
        public void onNegativeClick(String dialogTag, View view) {
        }

        @Override
        public void onPositiveClick(String dialogTag, View view) {
            // dialogTag must not be null, since equals is called on it.
            if (dialogTag.equals("ALERT_KICK_MEMBER")) {
                releaseDeviceLogin(view);
            } else if (dialogTag.equals("ALERT_PERMISSION_SD_CARD")) {
                showErrorAndExit(1);
            }
        }
    }
}
