/*
 * Gives every screen shared toast helpers, network-checked purchase and download entry points, a
 * startup-ad decision and routing for a pending TitledValue held by the application. onCreate sets
 * the page tag and the shared toast, so those toast helpers and book requests work only after it
 * has run. Book requests run on the application thread pool under the page tag, and onDestroy
 * cancels that tag. onResume hands any pending TitledValue to showDialog, which clears it before
 * routing it. When the parent class reports a return to the foreground, showStartupAd runs, and
 * its result decides whether the parent's foreground hooks are skipped.
 */
package com.bravano.vvportal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.profile.UserProfile;
import com.bravano.vvportal.fragment.dialog.AppAdActivity;
import com.bravano.vvportal.fragment.dialog.LegacyDialogFragment;
import com.bravano.vvportal.fragment.dialog.TitledValue;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.session.UserSession;
import com.bravano.vvportal.splash.WelcomeActivity;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.HtmlTextUtils;

import java.util.List;

public abstract class BaseActivity extends ForegroundTrackingActivity {
    private String pageTag;
    /**
     * A single toast shared by showToast(String) and showBottomToast, built in initToast during
     * onCreate.
     */
    private Toast toast;

    @SuppressLint("ShowToast")
    private void initToast() {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);

        // Centres the text inside the default toast layout; if the view is null or not laid out as
        // a TextView child, the exception is caught and printed and the toast is still usable.
        try {
            ViewGroup viewGroup = (ViewGroup) toast.getView();
            TextView view = (TextView) viewGroup.getChildAt(0);
            view.setGravity(Gravity.CENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dispatchDialog(TitledValue title) {
        showDialog(title);
    }

    /**
     * Reuses the one shared toast, so a quick second call updates it rather than queueing another.
     */
    public void showToast(String text) {
        runOnUiThread(() -> {
            toast.setText(text);
            toast.show();
        });
    }

    /**
     * Builds a new custom-layout toast on each call, unlike showToast(String).
     */
    public void showToast(int resId) {
        runOnUiThread(() -> {
            Toast toastNoImg = new Toast(this);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_toast_no_img, null);
            TextView textView = view.findViewById(R.id.tv_toast);
            toastNoImg.setGravity(Gravity.CENTER, 0, 0);
            toastNoImg.setDuration(Toast.LENGTH_SHORT);
            toastNoImg.setView(view);
            textView.setText(resId);
            toastNoImg.show();
        });
    }

    /** The custom-layout toast of showToast(int), shown for the long duration when isLong is set. */
    public void showToast(int resId, boolean isLong) {
        runOnUiThread(() -> {
            Toast toastNoImg = new Toast(this);
            View view = LayoutInflater.from(this).inflate(R.layout.layout_toast_no_img, null);
            TextView textView = view.findViewById(R.id.tv_toast);
            toastNoImg.setGravity(Gravity.CENTER, 0, 0);
            toastNoImg.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toastNoImg.setView(view);
            textView.setText(resId);
            toastNoImg.show();
        });
    }

    public void showToastRes(int textId) {
        String text = getString(textId);
        showToast(text);
    }

    public void showBottomToast(int textRes) {
        runOnUiThread(() -> {
            toast.setText(textRes);
            // The bottom gravity and the 136 pixel offset stay on the shared toast after this
            // call.
            toast.setGravity(Gravity.BOTTOM, 0, 136);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    public void showPayToastRes(int textRes, boolean isSuccess) {
        String text = getString(textRes);
        showPayToast(text, isSuccess);
    }

    /**
     * Uses a layout with an icon: the success icon when isSuccess is true, otherwise the failure
     * icon.
     */
    public void showPayToast(final String text, final boolean isSuccess) {
        runOnUiThread(() -> {
            final Toast payToast = new Toast(this);
            View view = LayoutInflater.from(BaseActivity.this).inflate(R.layout.layout_toast, null);
            TextView textView = view.findViewById(R.id.tv_toast);
            ImageView imageView = view.findViewById(R.id.iv_toast);
            payToast.setGravity(Gravity.CENTER, 0, 0);
            payToast.setDuration(Toast.LENGTH_SHORT);
            payToast.setView(view);
            textView.setText(text);
            imageView.setImageResource(isSuccess ? R.mipmap.ic_pay_toast_success : R.mipmap.ic_pay_toast_fail);
            payToast.show();
        });
    }

    public void showFeatureUnavailable() {
        showToastRes(R.string.sts_14022);
    }

    /** The no-network toast of showFeatureUnavailable, under the name the screens call it by. */
    public void showNetworkError() {
        showFeatureUnavailable();
    }

    public void showLoginRequired() {
        showToastRes(R.string.sts_14023);
    }

    /**
     * Returns true only when it has launched the ad screen; a start marked by the notification or
     * QR extras never shows an ad.
     */
    protected boolean showStartupAd() {
        Intent intent = getIntent();
        boolean fromNotification = intent.getBooleanExtra("START_FROM_NOTIFICATION", false);
        boolean fromQrCode = intent.getBooleanExtra("START_FROM_QR", false);

        if (!fromNotification && !fromQrCode) {
            boolean activateApp = false;

            // The flag is cleared here, so only the first call that finds it set can count as an
            // app launch for the show-on-launch rule.
            if (BaseApplication.instance.initialized) {
                activateApp = true;
                BaseApplication.instance.initialized = false;
            }

            List<UserProfile.Attachment> appAdInfoList = BaseApplication.instance.appInfo.attachments;

            // 有广告内容
            if (appAdInfoList != null && !appAdInfoList.isEmpty()) {
                int lastIndex = UserSession.getAdIndex();
                long lastDisplayTime = UserSession.getAdShowTime();
                // The ad rules are stored as the progress of the ad list: done = show on launch,
                // total = show after an interval, updatedAt = the interval in hours.
                UserProfile.Progress appAdAuthor = BaseApplication.instance.appInfo.progress;
                int alwaysShow = appAdAuthor.done;
                int showOnStart = appAdAuthor.total;
                long interval = appAdAuthor.updatedAt;
                // A stored index past the end wraps to the start: with 3 ads and a stored index of
                // 3, the first ad is shown.
                if (lastIndex > appAdInfoList.size() - 1) {
                    lastIndex = 0;
                }
                long currentTime = System.currentTimeMillis();
                boolean needShow = false;

                if (alwaysShow == 1) {
                    if (activateApp) {
                        needShow = true;
                    }
                }

                // 不用每次进程都显示
                if (!needShow) {
                    if (showOnStart == 1) {
                        // Elapsed time in hours: 9,000,000 ms since the last ad gives 2.5, which
                        // shows an ad when the interval is 2 but not when it is 3.
                        float diff = (float) (currentTime - lastDisplayTime) / 3600 / 1000;
                        if (diff > interval) {
                            needShow = true;
                        }
                    }
                }

                if (needShow) {
                    UserProfile.Attachment info = appAdInfoList.get(lastIndex);
                    // Records the time and the next index, so the following ad in the list comes
                    // next, subject to the wrap above.
                    UserSession.setAdShowTime(System.currentTimeMillis());
                    UserSession.setAdIndex(lastIndex + 1);

                    Intent i = new Intent(this, AppAdActivity.class);
                    i.putExtra("KEY_DATA", info);
                    startActivity(i);
                    // Disables the transition so the ad appears without animation.
                    overridePendingTransition(0, 0);

                    return true;
                }

                boolean isTablet = LegacyDialogFragment.isSupported;
            }
        }
        return false;
    }

    /**
     * With no network it shows the no-network toast and returns false; otherwise it opens the book
     * dialog with the given fields and returns true.
     */
    public boolean showPurchaseDialog(int bookId, int type, String title, String desc, String name, int payType, String price) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showFeatureUnavailable();
            return false;
        }

        AlertDialogHelper.showBookDialog(
                getSupportFragmentManager(),
                true,
                bookId,
                type,
                -1,
                null,
                -1,
                -1,
                title,
                desc,
                name,
                0,
                0L,
                payType,
                price,
                0
        );
        return true;
    }

    public boolean startDownload(int bookId, int type) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showFeatureUnavailable();
            return false;
        }

        // Operation id 1 is the one used for downloads started from here.
        downloadWithType(bookId, type, 1);

        return true;
    }

    public boolean showPreviewDialog(BookLoadEvent event) {
        String payTitle = event.payTitle;

        // Falls back to the book name when the pay title is null or empty.
        if (TextUtils.isEmpty(payTitle)) {
            payTitle = event.name;
        }

        return showPurchaseDialog(event.bookId, event.type, payTitle, event.desc, event.name, event.payType, event.price);
    }

    public boolean showItemDialog(BookLoadEvent event) {
        return showPurchaseDialog(event.bookId, event.type, event.title, event.desc, event.name, event.payType, event.price);
    }

    public void showDialog(TitledValue title) {
        if (title != null) {
            // Clears the pending value first, so onResume will not dispatch it again even when no
            // screen below can handle it.
            BaseApplication.instance.progressDialog = null;

            BaseAppActivity activity = null;

            if (this instanceof BaseShelfActivity) {
                activity = (BaseShelfActivity) this;
                String appScheme = getString(R.string.app_scheme);
                BaseShelfActivity shelfActivity = (BaseShelfActivity) activity;
                boolean isSpecial = shelfActivity.isSpecialActivity();
                // Only a special shelf screen handles a link in the app's own scheme in place; any
                // other value, or any other screen type, goes to openUrl.
                if (isSpecial && !TextUtils.isEmpty(title.value) && title.value.startsWith(appScheme + "://")) {
                    shelfActivity.handleAction(title.value, true);
                    return;
                }
            } else if (this instanceof BaseAppActivity) {
                activity = (BaseAppActivity) this;
            }

            // Screens of neither type drop the value.
            if (activity == null) return;
            activity.openUrl(title.value);
        }
    }

    public void downloadWithType(final int bookId, final int type, final int operationId) {
        // Runs off the UI thread; any failure is logged, not thrown, and the page tag lets
        // onDestroy cancel the request.
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                NetworkUtils.requestBook(
                        pageTag,
                        bookId,
                        new NoOpStatCallback(this),
                        type,
                        operationId
                );
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Notifies ClickGuard on each new touch sequence before the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            ClickGuard.onTouchDown(this);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication.instance.initDemoSdks();

        // Must be set before any request is made, since downloads and the onDestroy cancellation
        // both use this tag.
        pageTag = HtmlTextUtils.getTag(getClass());

        initToast();
    }

    @Override
    protected void onDestroy() {
        // Cancels this screen's pending requests before the activity is torn down.
        BaseApplication.instance.cancelRequestByTag(pageTag);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The welcome screen is skipped, so a pending value waits for the first later screen.
        if (!(this instanceof WelcomeActivity)) {
            TitledValue title = BaseApplication.instance.progressDialog;

            if (title != null) {
                dispatchDialog(title);
            }
        }
    }

    @Override
    protected void onAppForeground() {
        // A shown ad sets the shared flag, so the parent skips the onForegroundStart and
        // onForegroundStop hooks while it stays set.
        ForegroundTrackingActivity.startedFromExternal = showStartupAd();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Gives subclasses a hook that runs right after every layout set by resource id.
        onContentViewSet();
    }

    protected void onContentViewSet() {

    }
}
