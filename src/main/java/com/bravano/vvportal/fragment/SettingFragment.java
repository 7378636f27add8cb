/*
 * Settings screen that forwards button clicks to a SettingListener, keeps the display-mode switch
 * in step with AppSettings, and runs logout. Logout goes from the click to a confirmation dialog.
 * Its positive button starts a network request on the app thread pool, and LogoutReceiver turns
 * the success and failure broadcasts into the matching handler. onCreate must run before
 * onCreateView, because it creates the handler, dialog callback and child fragment manager that
 * the view setup and dialog rely on. The logout button stays unclickable while a request is in
 * flight, and the success and failure handlers make it clickable again.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.listener.DialogClickListener;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.swbtn.SwitchButton;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.profile.ApiResponse;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Must be set through setCallback before the view is created. It is used without a null check
     * in onClick, in the posted load notice and on logout success.
     */
    private SettingListener callback;
    /**
     * Optional: the title bar's return action checks it for null before popping the back stack.
     */
    private FragmentCallback parentCallback;

    /**
     * Set in onAttachContext and cleared in onDetach. Code off the UI thread copies it to a local
     * before the null check.
     */
    private BaseAppActivity activity;
    private FragmentManager fragmentManager;

    private TextView cacheSizeText;
    private TextView guestIdText;

    private PopupFragmentTitle titleBar;

    private View aboutUsBtn;
    private View agreementBtn;
    private View privacyBtn;
    private View cacheBtn;
    private View logoutBtn;
    private SwitchButton settingSwitch;
    private Handler handler;

    //receiver
    private LogoutReceiver logoutReceiver;

    //dialog
    private DialogCallback dialogCallback;

    /**
     * Re-attaches this instance's DialogCallback to a logout dialog the child fragment manager
     * already holds, so that dialog's positive button reaches the current fragment. It looks the
     * dialog up by the same tag that showLogoutConfirm uses.
     */
    private void bindLogoutDialog() {
        Fragment fragmentAlertLogout = fragmentManager.findFragmentByTag("ALERT_LOGOUT");
        if (fragmentAlertLogout != null) {
            AlertDialogFragment f = (AlertDialogFragment) fragmentAlertLogout;
            f.setButtonClickListener(dialogCallback);
        }
    }

    /**
     * The receiver stays registered from create until onDestroy, so logout results still arrive while the
     * view is gone.
     */
    private void registerLogoutReceiver() {
        logoutReceiver = new LogoutReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("setting_logout_success");
        intentFilter.addAction("setting_logout_fail");
        BroadcastHelper.register(logoutReceiver, intentFilter);
    }

    /**
     * Without a network it only shows the unavailable notice and leaves the button clickable.
     * Otherwise it disables the button and sends the request from the thread pool.
     */
    private void doLogout() {
        if (NetworkUtils.isNetworkAvailable()) {
            logoutBtn.setClickable(false);
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.requestLogout(null, new FragmentVolleyListener(this));
                } catch (Exception e) {
                    LogFiles.logError(e);
                    // Read once into a local, so an onDetach in between cannot null the field
                    // between the check and the call.
                    Activity currentActivity = activity;
                    if (currentActivity != null) {
                        currentActivity.runOnUiThread(this::handleLogoutFailure);
                    }
                }
            });
        } else {
            activity.showFeatureUnavailable();
        }
    }

    /**
     * Called from LogoutReceiver, and through runOnUiThread from the worker's catch block. It
     * makes the button clickable again and shows the failure toast.
     */
    final void handleLogoutFailure() {
        logoutBtn.setClickable(true);
        activity.showToastRes(R.string.sts_12004);
    }

    private void handleLogoutSuccess() {
        logoutBtn.setClickable(true);
        activity.showToastRes(R.string.sts_12003);
        // The listener hears about the finished logout only after the button and toast are
        // handled.
        callback.onLogoutDone();
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    private void setClickListeners() {
        aboutUsBtn.setOnClickListener(this);
        agreementBtn.setOnClickListener(this);
        privacyBtn.setOnClickListener(this);
        cacheBtn.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    private void initSettingViews() {
        // Users of type 2 get no logout button; every other type sees it.
        if (BaseApplication.instance.userInfo.type == 2) {
            logoutBtn.setVisibility(View.GONE);
        } else {
            logoutBtn.setVisibility(View.VISIBLE);
        }

        //标题栏
        titleBar.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());

        // A zero duration makes the initial setChecked jump straight to its state instead of
        // animating as the screen opens.
        settingSwitch.setAnimationDuration(0);
        // Mode 1 shows the switch checked and any other stored value shows it unchecked. Toggling
        // writes back 1 or 2.
        if (AppSettings.getDisplayMode() == 1) {
            settingSwitch.setChecked(true);
        } else {
            settingSwitch.setChecked(false);
        }
        //初始状态设置完成后再开启切换动画
        settingSwitch.post(() -> settingSwitch.setAnimationDuration(300L));

        // The listener is attached after the initial setChecked, so showing the saved mode does
        // not write it back to AppSettings.
        settingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> AppSettings.setDisplayMode(isChecked ? 1 : 2));

        this.titleBar.setPTFReturnCallback(() -> {
            if (parentCallback != null)
                parentCallback.popBackStack();
        });

        UserInfo guestInfo = BaseApplication.instance.guestInfo;
        if (guestInfo != null) {
            // For example, a guest id of 42 is passed as "42" into the sts_20008 format. With no
            // guest info the text is set to null.
            ViewUtils.setText(guestIdText, getString(R.string.sts_20008, String.valueOf(guestInfo.id)));
        } else {
            ViewUtils.setText(guestIdText, (String) null);
        }

        // Starts as a placeholder; the host can replace it through setCacheSizeText.
        setCacheSizeText("0.00M");
    }

    private void showLogoutConfirm() {
        Resources r = getResources();
        AlertDialogFragment alertMaskFragment;
        // The tag given here and to show must match the one bindLogoutDialog searches for when the
        // fragment is recreated.
        alertMaskFragment = AlertDialogFragment.newInstance("ALERT_LOGOUT", r.getString(R.string.sts_12030),
                r.getString(R.string.sts_12031), r.getString(R.string.sts_14028), r.getString(R.string.sts_14027), true, true);
        alertMaskFragment.show(fragmentManager, "ALERT_LOGOUT");
        alertMaskFragment.setButtonClickListener(dialogCallback);
    }

    private void bindViews(View view) {
        cacheSizeText = view.findViewById(R.id.tv_setting_cache_size);
        guestIdText = view.findViewById(R.id.tv_guest_id);
        aboutUsBtn = view.findViewById(R.id.btn_setting_about_us);
        agreementBtn = view.findViewById(R.id.btn_setting_agreement);
        privacyBtn = view.findViewById(R.id.btn_setting_privacy);
        cacheBtn = view.findViewById(R.id.btn_setting_cache);
        logoutBtn = view.findViewById(R.id.btn_setting_logout);
        settingSwitch = view.findViewById(R.id.sw_setting);

        titleBar = view.findViewById(R.id.pft_setting);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        bindViews(v);
        initSettingViews();
        setClickListeners();
        // Posted so the listener is told only after onCreateView returns and the view exists; onDestroy
        // removes it if still pending.
        handler.post(() -> callback.onSettingsLoaded());
        // Consumes every touch so taps do not pass through to views underneath this fragment's
        // view.
        v.setOnTouchListener((v1, event) -> true);

        hideTestButton(v);

        return v;
    }

    public void setCallback(SettingListener callback) {
        this.callback = callback;
    }

    public void setParentCallback(FragmentCallback parentCallback) {
        this.parentCallback = parentCallback;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Ignores the context argument and casts the host activity, so a host that is not a
        // BaseAppActivity throws ClassCastException here.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogCallback = new DialogCallback();
        fragmentManager = getChildFragmentManager();
        // The no-argument Handler binds to the creating thread's looper, which is the main thread
        // during onCreate. It carries the posted onSettingsLoaded.
        handler = new Handler();

        // Must follow the dialogCallback and fragmentManager assignments, since it uses both.
        bindLogoutDialog();

        registerLogoutReceiver();
    }

    public void setCacheSizeText(String size) {
        ViewUtils.setText(cacheSizeText, size);
    }

    private void hideTestButton(View v) {
        v.findViewById(R.id.btn_test_page).setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message on this handler at once.
        handler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregister(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // When ClickGuard reports a fast click, the tap is dropped before any dispatch.
        if (ClickGuard.isFastClick()) return;
        // Only logout is handled here, by asking for confirmation first. The other four buttons go
        // straight to the listener, and any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_setting_about_us:
                callback.onAboutUsClick();
                break;
            case R.id.btn_setting_agreement:
                callback.onAgreementClick();
                break;
            case R.id.btn_setting_privacy:
                callback.onPrivacyClick();
                break;

            case R.id.btn_setting_cache:
                callback.onCacheClick();
                break;
            case R.id.btn_setting_logout:
                showLogoutConfirm();
                break;
        }
    }

    @Override
    public void onDetach() {
        // Cleared so that background code that copies this field sees null and skips its UI work.
        activity = null;
        super.onDetach();
    }

    public interface SettingListener {
        void onAboutUsClick();

        void onAgreementClick();

        void onPrivacyClick();

        void onCacheClick();

        void onSettingsLoaded();

        void onLogoutDone();
    }

    /**
     * Only the positive button is overridden, so other dialog choices keep DialogClickListener's
     * behaviour and never start a logout.
     */
    private class DialogCallback extends DialogClickListener {
        @Override
        public void onPositiveClick(String tag, View contentView) {
            doLogout();
        }
    }

    class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents that carry no action are ignored.
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "setting_logout_success":
                        // The response is read from the KEY_WORKER_DATA extra. Code 1 counts as
                        // success, 1215 gets no handling, and any other code is treated as a
                        // failure.
                        ApiResponse response = (ApiResponse) intent.getSerializableExtra("KEY_WORKER_DATA");
                        int code = response.code;
                        if (code == 1) {
                            handleLogoutSuccess();
                        } else if (code == 1215) {
                            // 此返回码不做处理
                        } else {
                            handleLogoutFailure();
                        }
                        break;
                    case "setting_logout_fail":
                        handleLogoutFailure();
                        break;
                }
            }
        }
    }
}
