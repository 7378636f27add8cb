/*
 * Takes a password twice and checks it locally. It then hashes it with CacheKeyUtil and sends it
 * on the shared thread pool through NetworkUtils, locking the button and showing a progress
 * overlay while the request is out. Server replies are handled as LoginRequest and PasswordRequest
 * events on the main thread, and only between onCreateView and onDestroyView, while the fragment
 * is subscribed. A failure toasts a message mapped from the response code and unlocks the button.
 * One Handler schedules the hiding of alerts and is cleared in both onDestroyView and onDestroy.
 */
package com.bravano.vvportal.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.profile.ApiResponse;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.login.event.ChangePwdSuccessEvent;
import com.bravano.vvportal.login.event.CloseRegisterTwoEvent;
import com.bravano.vvportal.login.event.DismissRegisterEvent;
import com.bravano.vvportal.login.event.LoginRequest;
import com.bravano.vvportal.login.event.PasswordRequest;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Password entry step. type 1 registers a new account, and any other value changes an
 * existing account's password, using the account, code and phoneKey passed in from the previous step.
 */
public class RegisterTwoFragment extends BaseFragment {
    /**
     * Cached in onAttachContext and nulled in onDetach; the worker-thread error paths check it for
     * null because a request can fail after detach.
     */
    BaseAppActivity activity;
    private String account;
    private int type;
    private String phoneKey;
    private String code;

    /**
     * Milliseconds an alert stays visible before the delayed task in showAlert hides it.
     */
    @BindInt(R.integer.alert_dismiss_time)
    int alertDismissTime;

    @BindView(R.id.btn_register_two)
    TextView btnRegisterTwo;
    @BindView(R.id.et_register_two_pwd)
    EditText etPwd;
    @BindView(R.id.et_register_two_pwd_repeat)
    EditText etPwdRepeat;
    @BindView(R.id.progress_base)
    View progressView;
    @BindView(R.id.pft_register_two)
    PopupFragmentTitle pft;
    @BindView(R.id.cg_register_two_alert)
    Group cgAlert;
    @BindView(R.id.tv_register_two_alert)
    TextView tvAlert;
    @BindView(R.id.container_login_register_two)
    ConstraintLayout containerLogin;
    @BindView(R.id.group_register_two_content)
    View groupContent;

    /**
     * Created in onCreate, so it is bound to the looper of the thread running onCreate, which is
     * the main thread; every alert shares it.
     */
    private Handler handler;
    /**
     * Set only by changeAccountPwd and reset to empty strings by resetPending; pendingPwd holds
     * the hashed password, not the plain one.
     */
    String pendingPwd;
    String pendingAccount;

    private Unbinder unbinder;

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }


    /**
     * code and phoneKey are passed unchanged to the network call in both modes.
     */
    public static RegisterTwoFragment newInstance(String account, int type, boolean isForce, String code, String phoneKey) {
        RegisterTwoFragment fragment = new RegisterTwoFragment();
        Bundle args = new Bundle();
        args.putString("account", account);
        args.putInt("type", type);
        args.putBoolean("isForce", isForce);
        args.putString("code", code);
        args.putString("phoneKey", phoneKey);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_register_two, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        // The progress overlay swallows every touch, so while it is visible nothing beneath it,
        // including the password fields, can be tapped.
        progressView.setOnTouchListener((v, event) -> true);
        view.setOnTouchListener((v, event) -> {
            postTouchEvent();
            return true;
        });
        ViewUtils.fitContent(containerLogin, groupContent, R.id.group_register_two_content);
        // Registered last, after the views are bound, because the response handlers touch bound
        // views. onDestroyView unregisters before unbind for the same reason.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any alert is shown and before onDestroy, which clears it without a
        // null check.
        handler = new Handler();
        resetPending();
        Bundle b = getArguments();
        if (b != null) {
            account = b.getString("account");
            type = b.getInt("type");
            b.getBoolean("isForce");
            code = b.getString("code");
            phoneKey = b.getString("phoneKey");
        } else {
            // With no arguments account stays null, so a later submit also ends in
            // showErrorAndReturn.
            showErrorAndReturn();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @OnClick(R.id.btn_register_two)
    public void onBtnActionClick() {
        submitPassword();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePWDResponse(LoginRequest response) {
        // Code 1 is success. The button stays locked and the overlay stays up, and what follows is
        // left to whatever subscribes to ChangePwdSuccessEvent.
        if (response.request.code == 1) {
            EventBus.getDefault().post(new ChangePwdSuccessEvent(type));
        } else {
            showChangePwdError(response.request);
            unlockSubmit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResponse(PasswordRequest response) {
        // Only failures are handled; with code 1 nothing changes here and the submit stays locked.
        if (response.request.code != 1) {
            showLoginError(response.request);
            unlockSubmit();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Pending alert-hiding tasks are dropped before unbind, since they would otherwise run
        // against the nulled cgAlert.
        handler.removeCallbacksAndMessages(null);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    private void postTouchEvent() {
        EventBus.getDefault().post(new DismissRegisterEvent());
    }

    private void setButtonBackground() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            btnRegisterTwo.setBackground(getResources().getDrawable(R.drawable.shape_login_btn_baby));
        } else {
            btnRegisterTwo.setBackground(getResources().getDrawable(R.drawable.shape_login_btn));
        }
    }

    private void initViews() {
        setButtonBackground();
        pft.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
        pft.setPTFReturnCallback(this::postReturnEvent);
        if (type == 1) {
            pft.setTitle(R.string.sts_12044);
            etPwd.setHint(R.string.sts_12021);
        } else {
            pft.setTitle(R.string.sts_12043);
            etPwd.setHint(R.string.sts_12021_2);
        }
    }

    /**
     * The checks run in order: missing account, then empty or invalid password, then whether the
     * two entries match. For example, "abc123" with repeat "abc124" gets past the second check if
     * isPasswordInvalid accepts it, and then shows the mismatch alert sts_12015.
     */
    private void submitPassword() {
        String pwd = etPwd.getText().toString();
        String repeatPwd = etPwdRepeat.getText().toString();
        int alertStringRes;
        if (TextUtils.isEmpty(account)) {
            // No inline alert is shown here; a toast and the close event are raised instead.
            showErrorAndReturn();
        } else if (TextUtils.isEmpty(pwd) || ViewUtils.isPasswordInvalid(pwd)) {
            alertStringRes = R.string.sts_12016;
            showAlert(getResources().getString(alertStringRes));
        } else if (repeatPwd.equals(pwd)) {
            // Both branches hash the password the same way; type only decides which request is
            // sent.
            if (type != 1) {
                String pwdHashed = CacheKeyUtil.hash(pwd);
                changeAccountPwd(pwdHashed, account,pwd);
            } else {
                String pwdHashed = CacheKeyUtil.hash(pwd);
                registerAccount(pwdHashed,account,pwd);
            }
        } else {
            alertStringRes = R.string.sts_12015;
            showAlert(getResources().getString(alertStringRes));
        }
    }

    private void lockSubmit() {
        btnRegisterTwo.setClickable(false);
        progressView.setVisibility(View.VISIBLE);
    }

    private void resetPending() {
        pendingPwd = "";
        pendingAccount = "";
    }

    private void postReturnEvent() {
        EventBus.getDefault().post(new CloseRegisterTwoEvent());
    }

    private void showErrorAndReturn() {
        activity.showToastRes(R.string.sts_14019);
        postReturnEvent();
    }

    private void showAlert(String msg) {
        //cancel last dismiss action
        handler.removeCallbacksAndMessages(null);
        cgAlert.setVisibility(View.VISIBLE);
        ViewUtils.setText(tvAlert,msg);
        // Only the latest alert's hide task stays queued, so each new alert gets the full
        // alertDismissTime. removeCallbacksAndMessages(null) drops every message on this handler,
        // not just earlier hide tasks.
        handler.postDelayed(() -> cgAlert.setVisibility(View.GONE), alertDismissTime);
    }

    /**
     * Package-visible, so code elsewhere in this package can release the lock; it touches views
     * and must run on the main thread.
     */
    final void unlockSubmit() {
        btnRegisterTwo.setClickable(true);
        progressView.setVisibility(View.GONE);
    }

    private void showChangePwdError(ApiResponse request) {
        int stringRes;
        // Codes 1104, 1120 and 1107 map to fixed strings. Code 1124, or an empty message, falls
        // back to sts_12053; otherwise the server's message is shown as it is.
        if (request.code == 1104) {
            stringRes = R.string.sts_12042;
            activity.showToastRes(stringRes);
        } else if (request.code == 1120) {
            stringRes = R.string.sts_12015;
            activity.showToastRes(stringRes);
        } else if (request.code == 1107) {
            stringRes = R.string.sts_12016;
            activity.showToastRes(stringRes);
        } else if (request.code == 1124 || TextUtils.isEmpty(request.message)) {
            activity.showToastRes(R.string.sts_12053);
        } else {
            activity.showToast(request.message);
        }
    }

    private void showLoginError(ApiResponse request) {
        int stringRes;
        if (request.code == 1104) {
            stringRes = R.string.sts_12042;
            activity.showToastRes(stringRes);
        } else if (request.code == 1120) {
            stringRes = R.string.sts_12015;
            activity.showToastRes(stringRes);
        } else if (request.code == 1107) {
            stringRes = R.string.sts_12016;
            activity.showToastRes(stringRes);
        } else if (!TextUtils.isEmpty(request.message)) {
            activity.showToast(request.message);
        } else {
            stringRes = R.string.sts_12046;
            activity.showToastRes(stringRes);
        }
    }

    private void registerAccount(String pwdHashed, String account,String pwd) {
        // The offline check happens before locking, so no network means the button is never
        // locked.
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
            return;
        }
        lockSubmit();
        // The network call runs on the shared pool, not the main thread; only exceptions thrown
        // synchronously by NetworkUtils.register reach this catch.
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                NetworkUtils.register(null, account, pwdHashed, pwd, phoneKey, code, new RegisterTwoCodeCallback(RegisterTwoFragment.this));
            } catch (Exception e) {
                LogFiles.logError(e);
                // After detach there is no activity to report through, so the error is only logged
                // and the lock is left as it is.
                if(activity == null) return;
                activity.showFeatureUnavailable();
                // unlockSubmit touches views, so it is posted to the UI thread, while
                // showFeatureUnavailable is called directly from the worker thread.
                activity.runOnUiThread(this::unlockSubmit);
            }
        });
    }

    private void changeAccountPwd(String pwdHashed, String account, String pwd) {
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
            resetPending();
            return;
        }
        lockSubmit();
        // The worker reads pendingAccount when it runs, not the account parameter, so the field
        // must be set before execute.
        pendingPwd = pwdHashed;
        pendingAccount = account;
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                NetworkUtils.changePassword(null, pendingAccount, pwdHashed, pwd, phoneKey, code, new RegisterTwoSubmitCallback(RegisterTwoFragment.this));
            } catch (Exception e) {
                LogFiles.logError(e);
                if(activity == null) return;
                activity.showFeatureUnavailable();
                activity.runOnUiThread(this::unlockSubmit);
            }
        });
    }
}
