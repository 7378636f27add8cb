package com.bravano.vvportal.splash;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.bugfix.BugFixHelper;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.holder.APCloseEvent;
import com.bravano.vvportal.listener.DialogClickListener;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FilePaths;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launch screen that forwards to the routed start activity, or shows an exit dialog when storage
 * is unavailable.
 */
public class WelcomeActivity extends BaseAppActivity {
    private boolean destroyed;
    private ExitAlertListener alertListener3;

    private Handler handler4;
    // Set once routing to the start activity has begun, so that a second trigger (the app info
    // arriving, then the privacy dialog closing) does not route twice.
    private boolean startIntentHandled;

    /**
     * Example: if 200 ms have passed since initTime, routing is delayed by the remaining 300 ms.
     */
    private void finishIfDuplicateLauncher() {
        long currentTime = System.currentTimeMillis();
        // keep the welcome screen visible for at least 500 ms
        if (currentTime - initTime < 500L) {
            handler4.postDelayed(this::afterMemberInit, 500L - (currentTime - initTime));
        } else {
            afterMemberInit();
        }
    }

    private void computeOrientation() {
        // Reattaches the exit listener to a dialog restored after recreation, because the listener
        // object is not kept with the fragment.
        AlertDialogFragment n1 = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("ALERT_SD_CARD_ERROR");
        if (n1 != null) {
            n1.setButtonClickListener(alertListener3);
        }
    }

    private void logAppOpen() {
        // Shown when storage is missing. The dialog is only created if no dialog with this tag
        // already exists, so recreation does not stack copies.
        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment n1 = (AlertDialogFragment) fm.findFragmentByTag("ALERT_SD_CARD_ERROR");
        if (n1 == null) {
            Resources r = getResources();
            n1 = AlertDialogFragment.newInstance("ALERT_SD_CARD_ERROR"
                    , null
                    , r.getString(R.string.sts_14001)
                    , r.getString(R.string.sts_14020)
                    , null, false, false);
            n1.show(fm, "ALERT_SD_CARD_ERROR");
        }
        n1.setButtonClickListener(alertListener3);
    }

    private void afterMemberInit() {
        // A delayed post can run after the activity is destroyed, and this guard stops it from
        // launching anything then.
        if (destroyed) return;

        Intent intent = new Intent();
        // The target activity depends on the user type. A QR launch URI is passed on with a flag.
        BaseApplication.instance.routeIntentByUserType(intent);

        // from qr
        Uri uri = getIntent().getData();
        if (uri != null) {
            intent.setData(uri);
            intent.putExtra("START_FROM_QR", true);
        }

        startActivity(intent);
        finish();

        // Applied after finish so it does not hold up the handoff.
        BugFixHelper.applyFixes(getApplication());
    }

    private void initFromDatabase() {
        finishIfDuplicateLauncher();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // fresh start: replace the unset value with the default
            if (AppSettings.getStartState() == 0) {
                AppSettings.setStartState(2);
            }
        }
    }

    // =========================
    // override methods
    // =========================

    @Override
    public void showLoginFromStart() {

    }

    public void initAppData() {
        // Skipped when the start intent has already been handled, so routing does not happen
        // twice.
        if (!isStartIntentHandled()) {
            startIntentHandled = true;
            initFromDatabase();
        }
    }

    private boolean isStartIntentHandled() {
        return startIntentHandled;
    }

    /**
     * Called by the init receiver once the app info has arrived or failed. The privacy agreement
     * comes first when it is still needed; closing it posts APCloseEvent, which resumes routing.
     */
    public void proceedAfterAppInfo() {
        if (!showPrivacyIfNeeded()) {
            initAppData();
        }
    }

    @Override
    protected void openBookSelection(Channel channel, ChapterInfo chapter, boolean fast) {

    }

    @Override
    protected void initViews() {
        purchaseContainerId = R.id.container_fullscreen_welcome;
        goodsPayContainerId = R.id.container_fullscreen_welcome;
    }

    // =========================
    // event
    // =========================

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAPClose(APCloseEvent event) {
        // Closing this event restarts the routing step.
        initAppData();
    }

    // =========================
    // cycle
    // =========================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without storage, setContentView is skipped and only the exit dialog is shown. The
        // handler stays null in that case, and routing is marked as handled so the app init that
        // super.onCreate starts never routes.
        if (!FilePaths.isStorageAvailable()) {
            startIntentHandled = true;
            super.onCreate(savedInstanceState);
            alertListener3 = new ExitAlertListener();
            logAppOpen();
        } else {
            super.onCreate(savedInstanceState);
            handler4 = new Handler();

            setContentView(R.layout.activity_welcome);

            ClickGuard.setWelcomeImage((ImageView) findViewById(R.id.iv_wel));
            restoreState(savedInstanceState);

            alertListener3 = new ExitAlertListener();
            // Must run after alertListener3 is assigned, otherwise a null listener would be
            // attached.
            computeOrientation();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onSetup() {
        // Registers for events; unregistered in onPreDestroy, so the pair must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPreDestroy() {
        EventBus.getDefault().unregister(this);
    }

    static class ExitAlertListener extends DialogClickListener {
        @Override
        public void onPositiveClick(String tag, View view) {
            if (tag.equals("ALERT_SD_CARD_ERROR")) {
                // Only the storage-error dialog ends the process; other tags are ignored.
                System.exit(0);
            }
        }
    }
}
