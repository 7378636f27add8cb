/*
 * Login dialog that takes an account and password, or starts QQ or WeChat sign-in, and then sends
 * the user on through registration, phone binding or setup steps. The arguments set at creation
 * (forced login, phone binding, forced after logout) are read in onCreate. They decide the layout
 * chosen in refreshLoginView and what finishLogin does. Each login path disables the buttons and
 * shows the progress overlay, then waits for EventBus events on the main thread that either
 * complete the login through finishLogin or restore the buttons through hideProgress.
 * Registration, password recovery and agreement pages are stacked as tagged child fragments in one
 * container and removed by close events.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindColor;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.bookopen.LoginConfig;
import com.bravano.vvportal.bookopen.ThirdPartyLogin;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.baby.BabyInfoLoader;
import com.bravano.vvportal.baby.event.BabyInitEvent;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.login.event.BackToLoginEvent;
import com.bravano.vvportal.login.event.CancelRegisterEvent;
import com.bravano.vvportal.login.event.ChangePwdSuccessEvent;
import com.bravano.vvportal.login.event.CloseRegisterResultEvent;
import com.bravano.vvportal.login.event.CloseRegisterTwoEvent;
import com.bravano.vvportal.login.event.ConfigHolder;
import com.bravano.vvportal.login.event.ConfigRequest;
import com.bravano.vvportal.login.event.DismissRegisterEvent;
import com.bravano.vvportal.login.event.ForceLoginEvent;
import com.bravano.vvportal.login.event.PasswordRequest;
import com.bravano.vvportal.login.event.QQLoginCancelEvent;
import com.bravano.vvportal.login.event.QQLoginCompleteEvent;
import com.bravano.vvportal.login.event.QQLoginErrorEvent;
import com.bravano.vvportal.login.event.RegisterOneSuccessEvent;
import com.bravano.vvportal.login.event.RegisterRequest;
import com.bravano.vvportal.login.event.ThirdLoginFailEvent;
import com.bravano.vvportal.login.event.ThirdLoginSetBtnEvent;
import com.bravano.vvportal.login.event.ThirdLoginSuccessEvent;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.profile.ApiResponse;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.FragmentHelper2;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shown with show() under the tag FRAG_LOGIN_DIALOG; the host activity must be a BaseAppActivity,
 * because onAttachContext casts to it.
 */
public class LoginFragment extends ContextFragment {

    // views
    @BindView(R.id.root)
    ConstraintLayout rootView;
    @BindView(R.id.label_login_third)
    TextView labelThird;
    @BindView(R.id.group_login_third)
    ConstraintLayout groupThird;
    @BindView(R.id.group_login_content_child)
    View groupChild;
    @BindView(R.id.group_login_content)
    View groupContent;
    @BindView(R.id.pft)
    PopupFragmentTitle pft;
    @BindView(R.id.container_login)
    ConstraintLayout containerLogin;
    /**
     * Overlay shown while a login is running; onCreateView gives it a touch listener that consumes
     * every touch, so the form beneath cannot be used meanwhile.
     */
    @BindView(R.id.progressView)
    View progressView;

    @BindView(R.id.loginLogo)
    ImageView ivLogo;

    @BindView(R.id.etAccount)
    EditText etAccount;
    @BindView(R.id.etPwd)
    EditText etPwd;
    @BindView(R.id.btnSkip)
    TextView btnSkip;
    @BindView(R.id.btnRegister)
    TextView btnRegister;
    @BindView(R.id.btnLogin)
    TextView btnLogin;
    @BindView(R.id.btnForgetPwd)
    TextView btnForgetPwd;
    @BindView(R.id.btn_login_qq)
    ImageView btnQQ;
    @BindView(R.id.btn_login_weixin)
    ImageView btnWX;

    /**
     * Alert banner group, made visible by showAlert and hidden again after alertLastTime
     * milliseconds, the delay handed to Handler.postDelayed.
     */
    @BindView(R.id.cg_login_alert)
    Group cgAlert;
    @BindView(R.id.tv_login_alert)
    TextView tvAlert;

    @BindView(R.id.tvUserAgreement)
    TextView tvUserAgreement;

    @BindView(R.id.tvUserPrivacy)
    TextView tvUserPrivacy;

    private Unbinder unbinder;

    @BindInt(R.integer.last_time)
    int alertLastTime;

    /**
     * Accent colour for the text buttons and agreement links when the app runs as the baby
     * variant; defColor is used otherwise.
     */
    @BindColor(R.color.kid_colorPrimary)
    int babyColor;
    @BindColor(R.color.color_787878)
    int defColor;

    /**
     * Read from the arguments in onCreate. With forceLogin set, the return button is hidden and
     * finishLogin posts ForceLoginEvent(true) instead of finishing through the activity.
     */
    private boolean forceLogin;
    private boolean bindPhone;
    /**
     * Refreshed from LoginConfig on every refreshLoginView; the click handlers check them again,
     * so a tap on a disabled provider does nothing.
     */
    private boolean qqEnabled;
    private boolean wxEnabled;
    /**
     * Created only when WeChat login is enabled; onWXClick uses it only under the same flag, so it
     * is never touched while null there.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private IWXAPI wxApi;
    /**
     * Set on attach and cleared in onDetach, so code running after detach, like the error path in
     * login, must check it for null first.
     */
    BaseAppActivity activity;
    /**
     * Created in onCreate on the current thread's looper; it carries only the delayed alert hide,
     * which showAlert and onDestroyView clear.
     */
    private Handler handler;
    private boolean forceFromLogout;

    /**
     * The container and tag shared by every agreement show and remove call, so the close handler
     * removes the page the show calls added.
     */
    private int childContainerId = R.id.container_login_child;
    private String agreementTag = "FRAG_AGREEMENT_LOGIN";


    /**
     * Clearing all pending callbacks first restarts the timer. A second alert within the display
     * time then stays for a full alertLastTime instead of vanishing when the first alert's hide
     * runs.
     */
    private void showAlert(String message) {
        handler.removeCallbacksAndMessages(null);
        cgAlert.setVisibility(View.VISIBLE);
        com.bravano.vvportal.util.ViewUtils.setText(tvAlert, message);
        handler.postDelayed(() -> cgAlert.setVisibility(View.GONE), alertLastTime);
    }

    /**
     * The same string is shown for server code 1110 in showResponseError.
     */
    private void showEmptyInputError() {
        showAlert(getString(R.string.sts_12025));
    }


    private void hideKeyboard() {
        ClickGuard.hideSoftInput(getDialog());
    }

    private void updateAgreementColors() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            tvUserAgreement.setTextColor(babyColor);
            tvUserPrivacy.setTextColor(babyColor);
        } else {
            tvUserAgreement.setTextColor(defColor);
            tvUserPrivacy.setTextColor(defColor);
        }
    }

    /**
     * The login button's background drawable changes with the variant, while the skip and register
     * buttons take the matching text colour.
     */
    private void updateButtonColors() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            btnSkip.setTextColor(babyColor);
            btnRegister.setTextColor(babyColor);
            btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_login_btn_baby));
        } else {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.shape_login_btn));
            btnSkip.setTextColor(defColor);
            btnRegister.setTextColor(defColor);
        }
    }

    /**
     * Disables all six action buttons so a second login cannot start while one is running;
     * hideProgress is the only call here that enables them again.
     */
    private void showProgress() {
        ViewUtils.setEnabled(false, btnSkip, btnLogin, btnForgetPwd, btnRegister, btnQQ, btnWX);
        progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Also resets activity.wxLogin, so every path that ends an attempt clears the WeChat flag set
     * by onWXClick; it dereferences activity, so it must run while attached.
     */
    @SuppressWarnings("WeakerAccess")
    final void hideProgress() {
        activity.wxLogin = false;
        ViewUtils.setEnabled(true, btnSkip, btnLogin, btnForgetPwd, btnRegister, btnQQ, btnWX);
        progressView.setVisibility(View.GONE);
    }

    private void updateLogo() {
        // The logo shows only for a forced login with a non-empty theme logo path. The URL is the
        // host, a slash, and the path, so a host "h" and path "a.png" give "h/a.png".
        if (forceLogin && !TextUtils.isEmpty(BaseApplication.instance.themeInfo.logoPath)) {
            ivLogo.setVisibility(View.VISIBLE);
            String logoUrl = BaseApplication.instance.appInfo.resourceHost + "/" + BaseApplication.instance.themeInfo.logoPath;
            ImageHelper.loadFragmentImageWithFallback(this, ivLogo, logoUrl);
        } else {
            ivLogo.setVisibility(View.GONE);
        }
    }

    /**
     * When only one provider is enabled, the other button is hidden and the remaining one is
     * centred. For example, with QQ off, btnQQ goes and the WeChat button is re-anchored to both
     * parent edges.
     */
    private void setupThirdPartyButtons() {
        if (qqEnabled) {
            activity.initTencent();
        }

        if (wxEnabled) {
            wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, "YOUR_WX_APP_ID", true);
            wxApi.registerApp("YOUR_WX_APP_ID");
        }

        // Both flags false hides the whole third-party row and its label; otherwise at least one
        // button stays.
        if (qqEnabled || wxEnabled) {
            groupThird.setVisibility(View.VISIBLE);
            labelThird.setVisibility(View.VISIBLE);

            if (!qqEnabled) {
                btnQQ.setVisibility(View.GONE);
                hideThirdPartyButton(R.id.btn_login_weixin);
            }
            if (!wxEnabled) {
                btnWX.setVisibility(View.GONE);
                hideThirdPartyButton(R.id.btn_login_qq);
            }
        } else {
            groupThird.setVisibility(View.GONE);
            labelThird.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the provider flags before branching, so setupThirdPartyButtons, reached through
     * applyViewState, sees current values.
     */
    private void refreshLoginView() {
        qqEnabled = LoginConfig.isQQEnabled();
        wxEnabled = LoginConfig.isWXEnabled();

        if (bindPhone) {
            // INVISIBLE keeps the login form's layout space while the bind-phone register page is
            // shown over it in the child container.
            containerLogin.setVisibility(View.INVISIBLE);
            showBindPhoneRegister();
        } else {
            applyViewState(containerLogin);
        }
    }

    private void showBindPhoneRegister() {
        // Type 3 is the bind-phone variant of the first register page; registration uses 1 and
        // password recovery uses 2.
        showRegisterOne(getChildFragmentManager(), 3, forceLogin, bindPhone, activity.wxLogin);
        hideKeyboard();
    }

    /**
     * The three keys here are the ones onCreate reads back; a fragment created without these
     * arguments keeps all three flags false.
     */
    public static LoginFragment newInstance(boolean isForceLogin, boolean bindPhone, boolean forceFromLogout) {
        LoginFragment fragment = new LoginFragment();
        Bundle b = new Bundle();
        b.putBoolean("isForceLogin", isForceLogin);
        b.putBoolean("isBindPhone", bindPhone);
        b.putBoolean("forceFromLogout", forceFromLogout);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Removes the dialog through a plain transaction when one with the tag exists, and does
     * nothing otherwise.
     */
    public static void dismissLoginDialog(FragmentManager fm) {
        LoginFragment loginFrag = (LoginFragment) fm.findFragmentByTag("FRAG_LOGIN_DIALOG");
        if (loginFrag != null) {
            FragmentTransaction transaction = FragmentHelper2.beginTransaction(fm);
            transaction.remove(loginFrag);
            transaction.commit();
        }
    }

    /**
     * Each show helper adds its page to container_login_child only if no fragment with its tag
     * exists yet, so repeated taps or events do not stack duplicates.
     */
    private void showRegisterResult(FragmentManager fm, int type, boolean forceLogin) {
        Fragment fragment = fm.findFragmentByTag("FRAG_REGISTER_RESULT");
        if (fragment == null) {
            fragment = RegisterResultFragment.newInstance(type, forceLogin);
            FragmentTransaction transaction = FragmentHelper2.beginAddTransaction(fm);
            transaction.add(R.id.container_login_child, fragment, "FRAG_REGISTER_RESULT");
            transaction.commit();
        }
    }

    private void showRegisterTwo(FragmentManager fm, int type, boolean forceLogin, String loginName, String password, String accountId) {
        Fragment fragment = fm.findFragmentByTag("FRAG_REGISTER_TWO");
        if (fragment == null) {
            fragment = RegisterTwoFragment.newInstance(loginName, type, forceLogin, password, accountId);
            FragmentTransaction transaction = FragmentHelper2.beginAddTransaction(fm);
            transaction.add(R.id.container_login_child, fragment, "FRAG_REGISTER_TWO");
            transaction.commit();
        }
    }

    private void showRegisterOne(FragmentManager fm, int type, boolean forceLogin, boolean bindPhone, boolean wxLogin) {
        Fragment fragment = fm.findFragmentByTag("FRAG_REGISTER_ONE");
        if (fragment == null) {
            fragment = RegisterOneFragment.newInstance(type, forceLogin, bindPhone, wxLogin);
            FragmentTransaction transaction = FragmentHelper2.beginAddTransaction(fm);
            transaction.add(R.id.container_login_child, fragment, "FRAG_REGISTER_ONE");
            transaction.commit();
        }
    }

    public static void showLoginDialog(FragmentManager fm, boolean forceLogin, boolean bindPhone) {
        showLoginDialogForced(fm, forceLogin, bindPhone, false);
    }

    /**
     * An existing dialog under FRAG_LOGIN_DIALOG is kept as is, so the arguments of a second call
     * are ignored while one is showing.
     */
    public static void showLoginDialogForced(FragmentManager fm, boolean forceLogin, boolean bindPhone, boolean forceFromLogout) {
        LoginFragment fragment = (LoginFragment) fm.findFragmentByTag("FRAG_LOGIN_DIALOG");
        if (fragment == null) {
            fragment = LoginFragment.newInstance(forceLogin, bindPhone, forceFromLogout);
            fragment.show(fm, "FRAG_LOGIN_DIALOG");
        }
    }

    private void forwardMessage(UserInfo info) {
        activity.showKickMemberAlert(info);
    }

    /**
     * Code 1110 reuses the empty-input text and 1150 shows pwd_max. Any other code shows the
     * server's message, or sts_12009 when it is empty; for example, code 42 with an empty message
     * gives sts_12009.
     */
    private void showResponseError(ApiResponse dr) {
        String resString;
        switch (dr.code) {
            case 1110:
                resString = getString(R.string.sts_12025);
                break;
            case 1150:
                resString = getString(R.string.pwd_max);
                break;
            default:
                if (!TextUtils.isEmpty(dr.message)) {
                    resString = dr.message;
                } else {
                    resString = getString(R.string.sts_12009);
                }
                break;
        }
        showAlert(resString);
    }

    private void showThirdPartyError() {
        activity.showToastRes(R.string.sts_12009);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.init(this, false);

        View v = inflater.inflate(R.layout.fragment_login, container, false);
        unbinder = ButterKnife.bind(this, v);

        // eat the touch event
        progressView.setOnTouchListener((v1, event) -> true);

        // Touches that reach the root, outside inputs and buttons, hide the keyboard and are
        // consumed.
        v.setOnTouchListener((view, motionEvent) -> {
            hideKeyboard();
            return true;
        });

        // Must run after ButterKnife.bind, since it reads and changes the bound views.
        refreshLoginView();

        ViewUtils.fitContent(containerLogin, groupContent, R.id.group_login_content);

        // Registered here and unregistered in onDestroyView before unbinding, so no event handler can run
        // against views that are already released.
        EventBus.getDefault().register(this);

        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Throws ClassCastException unless the host is a BaseAppActivity; every later use of
        // activity relies on this cast.
        this.activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, which is why it sits in
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        Bundle b = getArguments();
        // The handler is created whether or not arguments exist; without arguments the three flags
        // keep their false defaults.
        handler = new Handler();
        if (b != null) {
            forceLogin = b.getBoolean("isForceLogin");
            bindPhone = b.getBoolean("isBindPhone");
            forceFromLogout = b.getBoolean("forceFromLogout");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentHelper.update(getDialog());
    }

    @Override
    public void onDestroyView() {
        // Pending alert hides are dropped and the bus is left before unbinding, so neither can
        // touch released views.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later checks, such as those in login's error path, can see that the fragment
        // is detached.
        activity = null;
    }

    @OnClick(R.id.tvUserAgreement)
    public void onAgreementClick() {
        // Agreement page type 1; the privacy link uses type 2 in the same container and tag.
        FragmentHelper2.showAgreement(getChildFragmentManager(), 1, agreementTag, childContainerId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInit(BabyInitEvent e) {
        // Events that are not done are ignored. Without a baby the activity is asked to show baby
        // setup again, and login is not finished.
        if (e.done) {
            if (e.hasBaby) {
                // skipMp is the inverse of stay, so stay false lets finishLogin call onPostInit on
                // a shelf host.
                finishLogin(!e.stay);
                activity.dismissBabyInit();
            } else {
                activity.showBabyInit(true, true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.ReturnEvent e) {
        FragmentHelper2.remove(getChildFragmentManager(), agreementTag);
        hideKeyboard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseLogin(BackToLoginEvent e) {
        // Same activity call as the return button callback set in applyViewState.
        activity.onLoginSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseRegisterOne(CancelRegisterEvent e) {
        FragmentHelper2.remove(getChildFragmentManager(), "FRAG_REGISTER_ONE");
        hideKeyboard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseRegisterResult(CloseRegisterResultEvent e) {
        FragmentHelper2.remove(getChildFragmentManager(), "FRAG_REGISTER_RESULT");
        FragmentHelper2.remove(getChildFragmentManager(), "FRAG_REGISTER_TWO");
        FragmentHelper2.remove(getChildFragmentManager(), "FRAG_REGISTER_ONE");
        hideKeyboard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseRegisterTwo(CloseRegisterTwoEvent e) {
        FragmentHelper2.remove(getChildFragmentManager(), "FRAG_REGISTER_TWO");
        FragmentHelper2.remove(getChildFragmentManager(), "FRAG_REGISTER_ONE");
        hideKeyboard();
    }

    @OnClick(R.id.btnForgetPwd)
    public void onForgetPwdClick() {
        hideKeyboard();
        // Password recovery reuses the first register page with type 2 and bindPhone forced false.
        showRegisterOne(getChildFragmentManager(), 2, forceLogin, false, activity.wxLogin);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideInput(DismissRegisterEvent e) {
        hideKeyboard();
    }

    @OnClick(R.id.btnLogin)
    public void onLoginClick() {
        hideKeyboard();
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();
        // Either field empty stops here with an alert, and no request is made.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            showEmptyInputError();
        } else {
            // Both the encoded and the raw password go on to login; the raw one is passed to
            // NetworkUtils.login as well.
            String securePassword = CacheKeyUtil.encode(pwd);
            login(account, securePassword, pwd);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFail(RegisterRequest rq) {
        forwardMessage(rq.info);
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResponse(PasswordRequest rq) {
        ApiResponse dr = rq.request;
        // Code 1 means success. finishLogin then clears the progress, except in the user-setup
        // branch, where it stays until baby init completes.
        if (dr.code == 1) {
            finishLogin(false);
        } else {
            // Code 1216 hands the email and password to the activity's bound-phone handling
            // instead of showing an alert.
            if (dr.code == 1216) {
                activity.handleBoundPhone(rq.email, rq.password);
            } else {
                showResponseError(dr);
            }
            hideProgress();
        }
    }

    @OnClick(R.id.tvUserPrivacy)
    public void onPrivacyClick() {
        FragmentHelper2.showAgreement(getChildFragmentManager(), 2, agreementTag, childContainerId);
    }

    @OnClick(R.id.btn_login_qq)
    public void onQQClick() {
        hideKeyboard();
        // The network check happens before showProgress, so an offline tap leaves the buttons
        // enabled.
        if (qqEnabled) {
            if (NetworkUtils.isNetworkAvailable()) {
                showProgress();
                activity.wxLogin = false;
                BaseApplication.instance.wxResponded = true;
                // Cancel and error events restore the buttons below; the completion event is
                // passed to ThirdPartyLogin.handleQQLogin with the same Tencent instance.
                activity.tencent.login(activity, "all", activity.loginListener);
            } else {
                activity.showFeatureUnavailable();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginCancel(QQLoginCancelEvent e) {
        showThirdPartyError();
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginComplete(QQLoginCompleteEvent e) {
        ThirdPartyLogin.handleQQLogin(activity.tencent, e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQQLoginError(QQLoginErrorEvent e) {
        showThirdPartyError();
        hideProgress();
    }

    @OnClick(R.id.btnRegister)
    public void onRegisterClick() {
        // Type 1 opens ordinary registration; the current wxLogin flag is passed through.
        showRegisterOne(getChildFragmentManager(), 1, forceLogin, false, activity.wxLogin);
        hideKeyboard();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterOneSuccess(RegisterOneSuccessEvent e) {
        hideKeyboard();
        // With a next step, the second page gets the name, password and account id from the event;
        // otherwise ThirdPartyLogin finishes using bindPhone.
        if (e.hasNextStep) {
            showRegisterTwo(getChildFragmentManager(), e.type, forceLogin, e.loginName, e.password, e.accountId);
        } else {
            ThirdPartyLogin.onRegisterDone(bindPhone);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterTwoSuccess(ChangePwdSuccessEvent e) {
        hideKeyboard();
        // The result page is added on top of both earlier register pages; CloseRegisterResultEvent
        // removes all three.
        showRegisterResult(getChildFragmentManager(), e.type, forceLogin);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAgreement(AgreementFragment.IntHolder intHolder) {
        // The event's value selects the agreement page type, as 1 and 2 do for the two links.
        FragmentHelper2.showAgreement(getChildFragmentManager(), intHolder.value, agreementTag, childContainerId);
    }

    @OnClick(R.id.btnSkip)
    public void onSkipClick() {
        hideKeyboard();
        // Skipping posts ForceLoginEvent(false), while a completed forced login posts true from
        // finishLogin.
        EventBus.getDefault().post(new ForceLoginEvent(false));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginBindPN(ConfigRequest r) {
        showBindPhoneRegister();
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginFail(ThirdLoginFailEvent e) {
        showThirdPartyError();
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginKickMember(ConfigHolder h) {
        forwardMessage(h.config);
        hideProgress();
    }

    /**
     * Only restores the buttons; nothing else changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginSetBtn(ThirdLoginSetBtnEvent e) {
        hideProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginSuccess(ThirdLoginSuccessEvent e) {
        finishLogin(false);
    }

    @OnClick(R.id.btn_login_weixin)
    public void onWXClick() {
        hideKeyboard();
        if (wxEnabled) {
            if (NetworkUtils.isNetworkAvailable()) {
                // Returns before showProgress, so when WeChat is missing the buttons stay enabled
                // and only a toast appears.
                if (!wxApi.isWXAppInstalled()) {
                    activity.showToastRes(R.string.sts_13053);
                    return;
                }

                showProgress();
                // Stays true until hideProgress resets it; register pages opened meanwhile receive
                // it through showRegisterOne.
                activity.wxLogin = true;
                ThirdPartyLogin.sendWXAuth(wxApi, 2);
            } else {
                activity.showFeatureUnavailable();
            }
        }
    }

    /**
     * If user setup is needed, it loads baby info and leaves the progress showing; a later
     * BabyInitEvent with a baby calls this again. A forced login posts ForceLoginEvent(true) and
     * also calls onLoginFinished only when forced from logout. Otherwise it calls onLoginFinished
     * directly.
     */
    private void finishLogin(boolean skipMp) {
        if (BaseApplication.instance.needsUserSetup()) {
            BabyInfoLoader.load(true);
        } else {
            if (forceLogin) {
                EventBus.getDefault().post(new ForceLoginEvent(true));
                if (forceFromLogout) {
                    activity.onLoginFinished(bindPhone);
                }
            } else {
                activity.onLoginFinished(bindPhone);
                // forceLogin is already false in this branch, so onPostInit runs only when skipMp
                // is true and only on a BaseShelfActivity host.
                if (forceLogin || skipMp) {
                    if (activity instanceof BaseShelfActivity) {
                        ((BaseShelfActivity) activity).onPostInit();
                    }
                }
            }
            hideProgress();
        }
    }

    /**
     * Anchors the given button's start and end to the parent with zero margins, centring it in the
     * row; callers pass the button that stays visible.
     */
    private void hideThirdPartyButton(int checkedId) {
        ConstraintSet cs = new ConstraintSet();
        cs.clone(groupThird);
        cs.connect(checkedId, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        cs.connect(checkedId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        cs.setMargin(checkedId, ConstraintSet.START, 0);
        cs.setMargin(checkedId, ConstraintSet.END, 0);
        cs.applyTo(groupThird);
    }

    /**
     * Takes the account, the encoded password and the raw password, in that order, passed
     * unchanged to NetworkUtils.login.
     */
    private void login(String s, String securePassword, String pwd) {
        if (NetworkUtils.isNetworkAvailable()) {
            showProgress();
            activity.wxLogin = false;

            // The request runs on the application thread pool, and the results handled here arrive
            // as main-thread events.
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.login(null, s, securePassword, pwd,
                            new LoginCallback(LoginFragment.this, s, securePassword));
                } catch (Exception e) {
                    LogFiles.logError(e);
                    // Checked before posting and again inside the runnable, because onDetach can
                    // null activity between the two.
                    if (activity != null) activity.runOnUiThread(() -> {
                        if (activity == null) return;
                        activity.showFeatureUnavailable();
                        hideProgress();
                    });
                }
            });
        } else {
            // Offline shows the activity's unavailable message without disabling any buttons.
            activity.showFeatureUnavailable();
        }
    }

    /**
     * Applies the variant colours and logo, then picks the controls. A forced login hides the
     * return button, and a non-forced one shows it with a callback to onLoginSuccess.
     */
    private void applyViewState(View v) {
        v.setVisibility(View.VISIBLE);

        updateLogo();

        updateAgreementColors();

        updateButtonColors();

        //使用强制登陆
        if (forceLogin) {
            pft.setReturnVisibility(View.GONE);
            // With registration disabled, a forced login shows only account and password:
            // register, skip and third-party controls are all hidden.
            if (LoginApi.isRegisterDisabled()) {
                btnRegister.setVisibility(View.GONE);
                btnSkip.setVisibility(View.GONE);
                groupThird.setVisibility(View.GONE);
                labelThird.setVisibility(View.GONE);
            } else {
                setupThirdPartyButtons();
                // Skip is offered only for a forced login with registration allowed and skip not
                // disabled; the non-forced branch always hides it.
                if (LoginApi.isSkipDisabled()) {
                    btnSkip.setVisibility(View.GONE);
                } else {
                    btnSkip.setVisibility(View.VISIBLE);
                }
            }
        } else {
            btnSkip.setVisibility(View.GONE);
            pft.setReturnVisibility(View.VISIBLE);
            pft.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
            // The return button finishes through the same activity call as BackToLoginEvent.
            pft.setPTFReturnCallback(() -> activity.onLoginSuccess());
            setupThirdPartyButtons();
        }
    }
}
