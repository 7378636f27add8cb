/*
 * Abstract base activity that reacts to no-wifi and invalid-book broadcasts only while resumed.
 * The receiver is registered in onResume and unregistered in onPause. A no-wifi broadcast opens a
 * dialog whose buttons store choice 0, 1 or 2 in AppSettings. They then either run a background
 * database sync or post a loading state. onCreate creates the dialog listener and attaches it to a
 * dialog restored by tag.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.sync.local.LocalDataUpdater;
import com.bravano.vvportal.sync.DataSyncManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.loading.state.LoadState;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.listener.DialogClickListener;
import com.bravano.vvportal.preference.AppSettings;

import org.greenrobot.eventbus.EventBus;

public abstract class WifiAlertActivity extends BaseActivity {
    /**
     * A new receiver is created each time the activity resumes.
     */
    private ActionReceiver receiver;
    private NotWifiAlertListener alertListener;

    /**
     * Set in onResume and cleared in onPause. It gates onReceiveAction.
     */
    private boolean resumed;

    /**
     * Clears pendingSync, then on the single executor opens both databases and syncs them through
     * DataSyncManager. If that throws, the error is logged and LocalDataUpdater syncs the same
     * connections. The finally block closes both databases even if the fallback throws too.
     */
    private void initToast() {
        BaseApplication.instance.pendingSync = false;

        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseConnection databaseConnection = DatabaseManager.getInstance().openDatabase();
            DbConnection courseConnection = CourseDatabase.getInstance().openDatabase();
            try {
                DataSyncManager.getInstance().syncDatabases(databaseConnection, courseConnection);
            }catch (Exception e) {
                LogFiles.logError(e);
                // fall back to the local updater
                LocalDataUpdater.getInstance().syncDatabases(databaseConnection, courseConnection);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDatabase.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Marks a sync as pending, posts LoadState on the default EventBus and broadcasts a
     * show-loading action.
     */
    private void showLoading() {
        BaseApplication.instance.pendingSync = true;
        EventBus.getDefault().post(new LoadState());
        BroadcastHelper.sendShowLoading();
    }

    private void registerReceiver2() {
        receiver = new ActionReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_net_connection_no_wifi");
        filter.addAction("book_invalid");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    private void restoreNotWifiAlert() {
        AlertDialogFragment dialogFragment = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("ALERT_NOT_WIFI");
        if (dialogFragment != null) {
            dialogFragment.setButtonClickListener(alertListener);
        }
    }

    /**
     * The no-wifi dialog appears only when it is forced, a local update is pending, or a refresh
     * is running. Any other action is ignored.
     */
    private void handleAction(String action, boolean forceShowNoWifiAlert) {
        if (action.equals("book_invalid")) {
            showBookInvalidToast();
        } else if (action.equals("action_net_connection_no_wifi")) {
            if (forceShowNoWifiAlert || LocalDataUpdater.getInstance().hasPendingUpdate() || BaseApplication.instance.isRefreshing) {
                showNotWifiAlert();
            }
        }
    }

    private void showBookInvalidToast() {
        Toast toast = new Toast(this);
        View layout = getLayoutInflater().inflate(R.layout.layout_toast_book_invalid, null);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * && binds tighter than ||, so a ViewerLoadingActivity always handles the action. Any other
     * activity handles it only when no refresh is needed and it is resumed. For example, a resumed
     * activity with needsRefresh set ignores the action.
     */
    private void onReceiveAction(String action, boolean forceShowNoWifiAlert) {
        if (this instanceof ViewerLoadingActivity || !BaseApplication.instance.needsRefresh && resumed) {
            handleAction(action, forceShowNoWifiAlert);
        }
    }

    private void showNotWifiAlert() {
        AlertDialogHelper.showNotWifiAlert(getResources(),
                getSupportFragmentManager(), "ALERT_NOT_WIFI", alertListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alertListener = new NotWifiAlertListener();
        restoreNotWifiAlert();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clears the flag and unregisters, so no broadcast is handled while paused.
        super.onPause();
        resumed = false;
        BroadcastHelper.unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        registerReceiver2();
    }

    /**
     * The force flag defaults to false when the extra is absent.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action != null) {
                boolean forceShowOfflineAlert = intent.getBooleanExtra("FORCE_SHOW_NO_WIFI_ALERT", false);
                onReceiveAction(action, forceShowOfflineAlert);
            }
        }
    }
    /**
     * Each button acts only for the dialog tagged ALERT_NOT_WIFI. Negative stores 2 and shows
     * loading. Neutral stores 0 and syncs. Positive stores 1, syncs and opens a confirm dialog
     * under another tag.
     */
    class NotWifiAlertListener extends DialogClickListener{
        @Override
        public void onNegativeClick(String fragTag, View view) {
            if (fragTag.equals("ALERT_NOT_WIFI")) {
                AppSettings.setNoWifiChoice(2);
                showLoading();
                BroadcastHelper.sendNoWifiChoiceMade();
            }
        }

        @Override
        public void onNeutralClick(String fragTag, View view) {
            if (fragTag.equals("ALERT_NOT_WIFI")) {
                AppSettings.setNoWifiChoice(0);
                initToast();
            }
        }

        @Override
        public void onPositiveClick(String fragTag, View view) {
            if (fragTag.equals("ALERT_NOT_WIFI")) {
                AppSettings.setNoWifiChoice(1);
                initToast();
                AlertDialogHelper.showNotWifiConfirmAlert(getResources(), getSupportFragmentManager(), "ALERT_NOT_WIFI_POS_CLICK");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
