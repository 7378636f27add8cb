/*
 * Drives the first registration screen for a phone-number account: users request an SMS code,
 * enter it, and for one page type also accept an agreement. The page type, bind-phone flag and
 * WeChat-login flag are read from the arguments in onCreate, and they choose the title, the button
 * text, the request variant and which controls are shown. Each network call runs on a background
 * executor, and its result comes back as an EventBus event handled on the main thread. The
 * fragment is registered with EventBus from onCreateView until onDestroyView, so results are only
 * handled while its views are bound. Success is passed on as a RegisterOneSuccessEvent that
 * carries the stored session token and code.
 */
package com.bravano.vvportal.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import butterknife.BindColor;
import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.login.event.BackToLoginEvent;
import com.bravano.vvportal.login.event.CancelRegisterEvent;
import com.bravano.vvportal.login.event.CodeRequest;
import com.bravano.vvportal.login.event.DismissRegisterEvent;
import com.bravano.vvportal.login.event.FlaggedRequest;
import com.bravano.vvportal.login.event.RegisterOneSuccessEvent;
import com.bravano.vvportal.login.event.ResetRequest;
import com.bravano.vvportal.login.response.MessageRequest;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.profile.ApiResponse;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.bookopen.ThirdPartyLogin;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Page types 1, 2 and 3 each get their own title and button text; any other value keeps the layout
 * defaults and is sent as the default request variant.
 */
public class RegisterOneFragment extends BaseFragment {
    private final static String KEY_TYPE = "KEY_TYPE";
    private final static String KEY_IS_FORCE = "KEY_IS_FORCE";
    private final static String KEY_IS_WX_LOGIN = "KEY_IS_WX_LOGIN";
    private final static String KEY_IS_BIND_PHONE = "KEY_IS_BIND_PHONE";

    /**
     * The container and content group are passed to ViewUtils.fitContent after binding so the
     * content is laid out inside the login container.
     */
    @BindView(R.id.container_login) ConstraintLayout containerLogin;
    @BindView(R.id.group_register_one_content) View groupContent;

    @BindView(R.id.cg_register_one_code_alert) Group cgCodeAlert;
    @BindView(R.id.tv_register_one_code_alert) TextView tvCodeAlert;
    @BindView(R.id.btn_register_one_get_code) TextView btnGetCode;
    @BindView(R.id.cg_register_one_account_alert) Group cgAccountAlert;
    @BindView(R.id.tv_register_one_account_alert) TextView tvAccountAlert;

    // 协议组
    @BindView(R.id.group_register_one_agreement) Group groupAgreement;
    @BindView(R.id.iv_register_one_check_agreement) ImageView ivAgreement;

    @BindView(R.id.tv_register_one_agreement) TextView tvAgreement;
    @BindView(R.id.tv_register_one_privacy) TextView tvPrivacy;

    @BindView(R.id.pft_register_one) PopupFragmentTitle pft;
    @BindView(R.id.et_register_one_account) EditText etAccount;
    @BindView(R.id.et_register_one_code) EditText etCode;
    @BindView(R.id.btn_register_one) TextView btnRegisterOne;
    @BindView(R.id.tv_register_one_skip_bind_phone) TextView btnSkipBindPhone;

    @BindString(R.string.sts_14012) String getCodeStr;

    @BindColor(R.color.tv_navigation_third_def) int defColor;
    @BindColor(R.color.tv_navigation_third_baby) int babyColor;
    @BindColor(R.color.disable_color) int disableColor;

    @BindInt(R.integer.alert_dismiss_disappear_time) int alertDismissTime;

    /**
     * Runs for 60 seconds after a code is sent successfully, and the get-code button shows the
     * seconds left; cancelling it resets the button through the same listener used when it ends.
     */
    private ValueAnimator countdownAnimator;
    private int pageType;
    private Handler handler;
    private Unbinder unbinder;
    BaseAppActivity activity;

    /**
     * Starts at 0, so the first update of the first countdown (value 0) is skipped;
     * onAnimationStart has already shown "60" by then.
     */
    private int lastCountdownValue;
    /**
     * Created in onCreate, before the views are bound; these lambdas only read the group fields
     * when they run, which is after binding.
     */
    private Runnable hideCodeAlert;
    private Runnable hideAccountAlert;
    /**
     * Filled from the message of a successful code response and sent with the verify request and
     * the success event; it stays null until a code has been requested.
     */
    private String sessionToken;
    private boolean wxLogin;
    /**
     * Holds the verification code entered by the user (assigned in requestRegister), not a typed
     * password, and is passed on in the success events.
     */
    private String password;
    boolean bindPhone;
    String phoneNumber;

    /**
     * Starts false, so on page type 1 the register button begins disabled until the check box is
     * tapped.
     */
    private boolean agreementChecked;

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_register_one, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Touches that reach the root view itself post a dismiss event, and the true return value
        // consumes them.
        view.setOnTouchListener((v, event) -> {
            postDismissEvent();
            return true;
        });
        setupViews();
        ViewUtils.fitContent(containerLogin, groupContent, R.id.group_register_one_content);

        EventBus.getDefault().register(this);

        return view;
    }

    private void setupViews() {
        // Must run before the page-type branch: for type 1, refreshAgreementState then replaces
        // the background and clickability set here.
        initRegisterButton();
        pft.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
        // In bind-phone mode the title's back action returns to login; otherwise it cancels
        // registration.
        pft.setPTFReturnCallback(() -> {
            if (bindPhone) {
                EventBus.getDefault().post(new BackToLoginEvent());
            } else {
                postBackEvent();
            }
        });

        if (pageType == 1) {
            pft.setTitle(R.string.sts_12044);
            ViewUtils.setText(btnRegisterOne, getResources().getString(R.string.sts_12033));
            groupAgreement.setVisibility(View.VISIBLE);
            refreshAgreementState();
        } else {
            groupAgreement.setVisibility(View.GONE);
            if (pageType == 2) {
                pft.setTitle(R.string.sts_12043);
                ViewUtils.setText(btnRegisterOne, getResources().getString(R.string.sts_12033));
            } else if (pageType == 3) {
                pft.setTitle(R.string.sts_12029);
                ViewUtils.setText(btnRegisterOne, getResources().getString(R.string.sts_12012));
                etAccount.setHint(R.string.sts_12027);
            }
        }

        // The skip button appears only when all of these hold: not already binding, the app allows
        // skipping, the user came from WeChat login, and the page is not type 1.
        if (bindPhone || !BaseApplication.instance.appInfo.canSkipBindPhone() || !wxLogin || pageType == 1) {
            btnSkipBindPhone.setVisibility(View.GONE);
        } else {
            btnSkipBindPhone.setVisibility(View.VISIBLE);
        }
    }

    private void initRegisterButton() {
        resetGetCodeButton();

        if (BaseApplication.instance.appInfo.isBabyApp()) {
            btnRegisterOne.setBackground(getResources().getDrawable(R.drawable.shape_login_btn_baby));
        } else {
            btnRegisterOne.setBackground(getResources().getDrawable(R.drawable.shape_login_btn));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that showErrorThenBack, the alerts and onDestroy all have a handler,
        // even when the arguments are missing.
        handler = new Handler();
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt(KEY_TYPE);
            bundle.getBoolean(KEY_IS_FORCE);
            bindPhone = bundle.getBoolean(KEY_IS_BIND_PHONE);
            wxLogin = bundle.getBoolean(KEY_IS_WX_LOGIN);
        } else showErrorThenBack();

        initCountdown();
    }

    private void initCountdown() {
        hideCodeAlert = () -> cgCodeAlert.setVisibility(View.GONE);
        hideAccountAlert = () -> cgAccountAlert.setVisibility(View.GONE);

        // Linear over 0..60 in 60000 ms, so the value goes up about once a second; a call to
        // start() triggers onAnimationStart, which disables the button's look.
        countdownAnimator = ValueAnimator.ofInt(0, 60);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration(60000L);
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ViewUtils.setText(btnGetCode, "60" + getCodeStr);

                btnGetCode.setBackground(getResources().getDrawable(R.drawable.shape_register_get_code_disable));
                btnGetCode.setTextColor(disableColor);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                resetGetCodeButton();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                resetGetCodeButton();
            }
        });

        // the animated value counts up from 0, the button shows the remaining seconds
        countdownAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            // The animator updates once per frame, so the text is only rewritten when the integer
            // value changes. For example, value 53 gives showValue 7, and values under 10 get a
            // leading zero, which displays "07" followed by getCodeStr.
            if (lastCountdownValue != value) {
                int showValue = 60 - value;
                if (showValue < 10) ViewUtils.setText(btnGetCode, "0" + showValue + getCodeStr);
                else ViewUtils.setText(btnGetCode, showValue + getCodeStr);
                lastCountdownValue = value;
            }
        });
    }

    /**
     * Toggling only changes local state; checkAndRegister reads agreementChecked again before
     * sending anything.
     */
    @OnClick(R.id.btn_register_one_check_agreement)
    public void onCheckAgreementClick() {
        agreementChecked = !agreementChecked;
        refreshAgreementState();
    }

    private void refreshAgreementState() {
        // Unchecked makes the register button unclickable, so taps are ignored until the user
        // accepts.
        if (agreementChecked) {
            ivAgreement.setImageResource(R.mipmap.ic_user_privacy_selected);
            btnRegisterOne.setBackground(getResources().getDrawable(R.drawable.shape_login_btn));
            btnRegisterOne.setClickable(true);
        } else {
            ivAgreement.setImageResource(R.mipmap.ic_user_privacy);
            btnRegisterOne.setBackground(getResources().getDrawable(R.drawable.shape_login_btn_disable));
            btnRegisterOne.setClickable(false);
        }

        if (BaseApplication.instance.appInfo.isBabyApp()) {
            tvAgreement.setTextColor(babyColor);
            tvPrivacy.setTextColor(babyColor);
        } else {
            tvAgreement.setTextColor(defColor);
            tvPrivacy.setTextColor(defColor);
        }
    }

    @OnClick(R.id.tv_register_one_agreement)
    public void onAgreementClick() {
        // AgreementFragment is asked to show document 1 here and document 2 for privacy; whoever
        // handles this event decides how it is displayed.
        EventBus.getDefault().post(new AgreementFragment.IntHolder(1));
    }

    @OnClick(R.id.tv_register_one_privacy)
    public void onPrivacyClick() {
        EventBus.getDefault().post(new AgreementFragment.IntHolder(2));
    }

    @OnClick(R.id.btn_register_one_get_code)
    public void onGetCodeClick() {
        checkAccountAndSendCode(etAccount.getText().toString());
    }

    private void checkAccountAndSendCode(String account) {
        // Validation order: an empty account shows a different alert from a malformed one, and no
        // request is sent in either case.
        if (TextUtils.isEmpty(account)) {
            showAccountAlert(R.string.sts_12023);
        } else if (!ViewUtils.isValidAccount(account)) {
            showAccountAlert(R.string.sts_12024);
        } else {
            requestSmsCode(account);
        }
    }

    private void requestSmsCode(String account) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The button is made unclickable at once so repeated taps can't send duplicate
            // requests while the call is pending; only the look changes later, when the countdown
            // starts.
            disableGetCodeButton();
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    // Maps page type to the code-request variant: type 1 sends 1, type 3 sends 3,
                    // and every other type, including 2, sends 2.
                    int v = 2;
                    if (pageType == 1) {
                        v = 1;
                    } else if (pageType == 3) {
                        v = 3;
                    }
                    // The callback gets this fragment; the response is expected back as a
                    // CodeRequest event handled by onGetCodeResponse.
                    NetworkUtils.getVerifyCode(null, account, v, new RegisterOneVerifyCallback(this));
                } catch (Exception e) {
                    LogFiles.logError(e);
                    if (activity != null) {
                        activity.showFeatureUnavailable();
                        // The catch block runs on a pool thread, so the button reset is posted to
                        // the UI thread. The activity check covers a fragment that was already
                        // detached, since onDetach-style onDetach clears it.
                        activity.runOnUiThread(this::resetGetCodeButton);
                    }
                }
            });
        } else activity.showFeatureUnavailable();
    }

    /**
     * Touches views, so it must run on the main thread; the animator listener, the event handlers
     * and the runOnUiThread posts all call it there.
     */
    final void resetGetCodeButton() {
        btnGetCode.setClickable(true);
        ViewUtils.setText(btnGetCode, getResources().getString(R.string.sts_12010));
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            btnGetCode.setBackground(getResources().getDrawable(R.drawable.shape_register_get_code_baby));
            btnGetCode.setTextColor(babyColor);
        } else {
            btnGetCode.setBackground(getResources().getDrawable(R.drawable.shape_register_get_code));
            btnGetCode.setTextColor(defColor);
        }
    }

    private void disableGetCodeButton() {
        btnGetCode.setClickable(false);
    }

    @OnClick(R.id.btn_register_one)
    public void onRegisterClick() {
        checkAndRegister(etAccount.getText().toString(), etCode.getText().toString());
    }

    /**
     * Checks run in order: account empty, account malformed, code empty, then the agreement. The
     * agreement check applies only while its group is visible, which is page type 1. Page type 3
     * goes to the phone-binding or verification path; every other type goes to requestRegister.
     */
    private void checkAndRegister(String account, String code) {
        if (TextUtils.isEmpty(account)) {
            showAccountAlert(R.string.sts_12023);
        } else if (!ViewUtils.isValidAccount(account)) {
            showAccountAlert(R.string.sts_12024);
        } else if (TextUtils.isEmpty(code)) {
            showCodeAlert(R.string.sts_12022);
        } else if (groupAgreement.getVisibility() == View.VISIBLE && !agreementChecked) {
            showCodeAlert(R.string.agreement_read);
        } else if (pageType == 3) {
            // The argument order here is code first, then account, to match doRegisterByPhone.
            doRegisterByPhone(code, account);
        } else {
            requestRegister(account, code);
        }
    }

    private void requestRegister(String account, String code) {
        if (NetworkUtils.isNetworkAvailable()) {
            // Turns off both register and skip until a response arrives; the error handlers and
            // the catch block turn them back on.
            setButtonsClickable(false);

            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    // Type 2 sends "2", type 1 sends "1", and any other type sends an empty
                    // string.
                    String type = "";
                    if (pageType == 2) {
                        type = "2";
                    } else if (pageType == 1){
                        type = "1";
                    }

                    // Written on the pool thread and read later by the main-thread event handlers
                    // when they build the success event.
                    password = code;

                    NetworkUtils.checkVerifyCode(null, account, code, type, sessionToken,
                            new RegisterOneSubmitCallback(this, account));
                } catch (Exception e) {
                    LogFiles.logError(e);
                    if (activity != null) {
                        activity.showFeatureUnavailable();
                        activity.runOnUiThread(() -> setButtonsClickable(true));
                    }
                }
            });
        } else activity.showFeatureUnavailable();
    }

    private void doRegisterByPhone(String code, String account) {
        if (NetworkUtils.isNetworkAvailable()) {
            setButtonsClickable(false);
            // In bind-phone mode, the phone is linked to the logged-in account. Otherwise only the
            // code is verified. Both paths use the single-thread executor, not the thread pool.
            if (bindPhone) {
                BaseApplication.instance.singleExecutor.execute(() -> {
                    try {
                        NetworkUtils.bindPhone(null, account, code, new RegisterOneSmsCallback(this));
                    } catch (Exception e) {
                        LogFiles.logError(e);
                        if (activity != null) {
                            activity.showFeatureUnavailable();
                            activity.runOnUiThread(() -> setButtonsClickable(true));
                        }
                    }
                });
            } else {
                BaseApplication.instance.singleExecutor.execute(() -> {
                    try {
                        NetworkUtils.verifyCode(new RegisterOneResendCallback(this), account, code);
                    } catch (Exception e) {
                        LogFiles.logError(e);
                        if (activity != null) {
                            activity.showFeatureUnavailable();
                            activity.runOnUiThread(() -> setButtonsClickable(true));
                        }
                    }
                });
            }
        } else activity.showFeatureUnavailable();
    }

    private void showCodeAlert(int strId) {
        // Removing the pending hide first means each new alert stays visible for the full
        // alertDismissTime; an earlier timer can't hide it too soon.
        handler.removeCallbacks(hideCodeAlert);
        cgCodeAlert.setVisibility(View.VISIBLE);
        ViewUtils.setText(tvCodeAlert, getString(strId));
        handler.postDelayed(hideCodeAlert, alertDismissTime);
    }

    private void showAccountAlert(int strId) {
        handler.removeCallbacks(hideAccountAlert);
        cgAccountAlert.setVisibility(View.VISIBLE);
        ViewUtils.setText(tvAccountAlert, getString(strId));
        handler.postDelayed(hideAccountAlert, alertDismissTime);
    }

    private void postDismissEvent() {
        EventBus.getDefault().post(new DismissRegisterEvent());
    }

    /**
     * Arguments are stored in a Bundle so they survive fragment re-creation; onCreate() reads them back
     * under the same keys.
     */
    public static RegisterOneFragment newInstance(int type, boolean isForce, boolean isBindPhone, boolean isWxLogin) {
        // Every flag is written under the key that onCreate reads; isForce is stored along with
        // the rest.
        Bundle bundle = new Bundle();
        RegisterOneFragment fragment = new RegisterOneFragment();

        bundle.putInt(KEY_TYPE, type);
        bundle.putBoolean(KEY_IS_FORCE, isForce);
        bundle.putBoolean(KEY_IS_BIND_PHONE, isBindPhone);
        bundle.putBoolean(KEY_IS_WX_LOGIN, isWxLogin);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void postBackEvent() {
        EventBus.getDefault().post(new CancelRegisterEvent());
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message on this handler, including both
        // alert-hide runnables.
        handler.removeCallbacksAndMessages(null);
        cancelPendingRequest();
        super.onDestroy();
    }

    private void cancelPendingRequest() {
        // Only page type 3 sends requests through ThirdPartyLogin, so only that type cancels them.
        if (pageType == 3) {
            ThirdPartyLogin.cancelRequests();
        }
    }

    private void showErrorThenBack() {
        // Used from onCreate when no arguments were given; it shows a toast and then cancels
        // registration like the back action.
        activity.showToastRes(R.string.sts_14019);
        postBackEvent();
    }

    /**
     * Affects only the skip and register buttons; the get-code button is managed separately by
     * disableGetCodeButton and resetGetCodeButton.
     */
    void setButtonsClickable(boolean b) {
        btnSkipBindPhone.setClickable(b);
        btnRegisterOne.setClickable(b);
    }

    @OnClick(R.id.tv_register_one_skip_bind_phone)
    public void onSkipBindPhone() {
        // Rapid repeated taps are dropped. Without a user object nothing happens and the buttons
        // stay enabled.
        if (ClickGuard.isFastClick()) {
            return;
        }
        if (BaseApplication.instance.userInfo != null) {
            // Nothing in this fragment turns the buttons back on after a skip is started.
            setButtonsClickable(false);
            ThirdPartyLogin.skipBindPhone(BaseApplication.instance.userInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCodeResponse(CodeRequest request) {
        ApiResponse response = request.request;
        // Any code other than 1 counts as failure: the error is shown and the button is made
        // clickable again with no countdown.
        if (response.code != 1) {
            showResponseError(response);
            resetGetCodeButton();
            return;
        }
        // Starting the countdown fires onAnimationStart, which shows the disabled look and the
        // "60" label.
        countdownAnimator.start();
        disableGetCodeButton();
        // The cast assumes a successful code response always carries a MessageRequest; its message
        // is stored as the session token.
        sessionToken = ((MessageRequest) request.request).message;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifyResponse(ResetRequest request) {
        ApiResponse response = request.request;
        if (response.code != 1) {
            showBindError(response);
            setButtonsClickable(true);
            return;
        }
        // Both success handlers post the same event and differ only in the first flag: true from a
        // ResetRequest, false from a FlaggedRequest.
        EventBus.getDefault().post(new RegisterOneSuccessEvent(true, pageType, phoneNumber, bindPhone, password, sessionToken));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindPNResponse(FlaggedRequest request) {
        ApiResponse response = request.request;
        if (response.code != 1) {
            showBindError(response);
            setButtonsClickable(true);
            return;
        }
        EventBus.getDefault().post(new RegisterOneSuccessEvent(false, pageType, phoneNumber, bindPhone, password, sessionToken));
    }

    private void showResponseError(ApiResponse response) {
        // Codes 1104 and 1103 show specific messages in the account alert. Any other code shows
        // the server message as a toast, or a fallback string when that message is empty.
        if (response.code == 1104) {
            showAccountAlert(R.string.sts_12042);
        } else if (response.code == 1103) {
            showAccountAlert(R.string.sts_12040);
        } else {
            if (!TextUtils.isEmpty(response.message)) activity.showToast(response.message);
            else activity.showToastRes(R.string.sts_12011);
        }
    }

    private void showBindError(ApiResponse response) {
        // Code 1105 shows the code-field alert; any other failure shows a toast, using the server
        // message when there is one and the same string otherwise.
        if (response.code == 1105) {
            showCodeAlert(R.string.sts_12039);
        } else {
            if (TextUtils.isEmpty(response.message)) activity.showToastRes(R.string.sts_12039);
            else activity.showToast(response.message);
        }
    }

    @Override
    public void onDestroyView() {
        // Must come before unbinder.unbind(), because cancelling runs resetGetCodeButton, which
        // needs btnGetCode to still be bound.
        countdownAnimator.cancel();
        handler.removeCallbacks(hideCodeAlert);
        handler.removeCallbacks(hideAccountAlert);
        // Pairs with the register call in onCreateView, so no response handler can touch views
        // after they are unbound.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The catch blocks on the background threads check this for null before showing errors, so
        // a detached fragment skips those UI updates.
        activity = null;
        super.onDetach();
    }
}
