/*
 * Dialog that shows the progress of a QR-code activation in three stages (in progress, activated,
 * failed) and the contact phone and email. On first creation, loadLocalActivation resolves the
 * code on a background executor and then either submits an activation request or posts a result
 * event. checkActivation separately refreshes the contact details when the network is up and the
 * last fetch is over a day old. Results come back as EventBus events on the main thread:
 * StateInfoHolder switches the stage, and MailAndTelEvent reloads the contacts from AppSettings.
 * On success, a two-second countdown, or a tap on the success button, posts StateInfoPairHolder
 * with the stored result.
 */
package com.bravano.vvportal.fragment.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.browser.ServiceLauncher;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.holder.MailAndTelEvent;
import com.bravano.vvportal.holder.StateInfoHolder;
import com.bravano.vvportal.holder.StateInfoPairHolder;
import com.bravano.vvportal.holder.StateWrapper;
import com.bravano.vvportal.holder.ToggleHolder;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.CanvasserData;
import com.bravano.vvportal.network.ActionLogger;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.helper.QrUrlResolver;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.TransactionHelper;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QRActivateFragment extends ContextFragment {
    /**
     * Argument and state keys; they only need to be distinct within the bundle.
     */
    private static final String BUNDLE_STAGE_TAG = "2";
    private static final String BUNDLE_KEY_CODE_TAG = "1";
    private static final String BUNDLE_KEY_REQUIRES_NETWORK_TAG = "3";
    private static final String BUNDLE_KEY_OFFLINE_MODE_TAG = "4";

    /**
     * Values of stage, chosen by showStage to decide which group of views to show.
     */
    private static final int STAGE_WIP = 0;
    private static final int STAGE_ACTIVATED = 1;
    private static final int STAGE_FAILED = 2;

    @BindView(R.id.iv_qr_activate_wip)
    ImageView ivWip;
    @BindView(R.id.tv_qr_activate_wip)
    View tvWip;

    @BindView(R.id.iv_qr_activate_s)
    View ivS;
    @BindView(R.id.tv_qr_activate_s)
    View tvS;
    @BindView(R.id.btn_qr_activate_s)
    View btnS;

    @BindView(R.id.iv_qr_activate_f)
    View ivF;
    @BindView(R.id.tv_qr_activate_f)
    View tvF;
    @BindView(R.id.btn_qr_activate_f)
    View btnF;

    @BindView(R.id.group_qr_tel)
    View groupTel;
    @BindView(R.id.tv_qr_tel)
    TextView tvTel;
    @BindView(R.id.tv_qr_email)
    TextView tvMail;
    @BindView(R.id.tv_qr_activate_tips)
    View tvTips;

    private Unbinder unbinder;
    // para
    private int stage;
    /**
     * The code, network flag and offline flag come from the arguments in onCreate; with
     * setRetainInstance they survive view re-creation.
     */
    private String activateCode;
    private boolean requireNetwork;
    private boolean offlineMode;

    // data
    private String activateKey;
    private String activateSecret;
    private String tel;
    private String email;
    private CanvasserData activateResult;
    private Book activateInfo;
    private ValueAnimator countdownAnimator;

    public QRActivateFragment() {
    }

    public static QRActivateFragment newInstance(String code, boolean requireNetwork, boolean offlineMode) {
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_CODE_TAG, code);
        args.putBoolean(BUNDLE_KEY_OFFLINE_MODE_TAG, offlineMode);
        args.putBoolean(BUNDLE_KEY_REQUIRES_NETWORK_TAG, requireNetwork);

        QRActivateFragment fragment = new QRActivateFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Removes the dialog found under the shared tag, if any; an absent dialog is a no-op.
     */
    public static void dismissDialog(FragmentManager fm) {
        String tag = "FRAG_QR_ACTIVATE_DIALOG";
        final QRActivateFragment fragment = (QRActivateFragment) fm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = TransactionHelper.begin(fm);
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * At most one instance is added under the tag; a second call while one is attached does
     * nothing.
     */
    public static void showDialog(FragmentManager fm, String activateCode, boolean requireNetwork, boolean offlineMode) {
        String tag = "FRAG_QR_ACTIVATE_DIALOG";
        QRActivateFragment fragment = (QRActivateFragment) fm.findFragmentByTag(tag);
        if (fragment != null) {
            return;
        }
        QRActivateFragment.newInstance(activateCode, requireNetwork, offlineMode).show(fm, tag);

    }

    private void fetchActivateInfo() {
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                // Only exceptions thrown while starting the request are caught here; they are
                // logged and reported like a failed fetch.
                NetworkUtils.requestActivateInfo(new QrActivateCallback(this));
            } catch (Exception e) {
                LogFiles.logError(e);
                postActivateFailed();
            }
        });
    }

    private void checkActivation() {
        if (NetworkUtils.isNetworkAvailable()) {
            long lastFetchTimeSec = AppSettings.getLastFetchTime();
            long currentTimeSec = System.currentTimeMillis() / 1000;
            long interval = currentTimeSec - lastFetchTimeSec;
            // 86400 seconds is one day, e.g. a fetch 90000 seconds ago triggers a new one, while
            // 3600 seconds ago does not. Without a network, the failure event still reloads the
            // stored contacts.
            if (interval > 24 * 60 * 60) {
                fetchActivateInfo();
            }
        } else {
            postActivateFailed();
        }
    }


    /**
     * Success and failure post the same event, so either way setMailAndTel shows whatever
     * AppSettings now holds.
     */
    final void postActivateFailed() {
        EventBus.getDefault().post(new MailAndTelEvent());
    }

    private void postActivateSucceeded() {
        EventBus.getDefault().post(new MailAndTelEvent());
    }

    void handleActivateResponse(DatabaseConnection conn, String responseString, Map<String, String> headerFields) {
        try {
            // The result array holds key, secret, tel and email at indexes 0 to 3, which is the
            // order they are saved in. A null array or any exception counts as failure.
            String[] result = ActionLogger.parseActivateInfo(conn, responseString, headerFields);
            if (result != null) {
                activateKey = result[0];
                activateSecret = result[1];
                tel = result[2];
                email = result[3];
                AppSettings.saveActivateInfo(activateKey, activateSecret, tel, email);
                postActivateSucceeded();
            } else {
                postActivateFailed();
            }
        } catch (Exception e) {
            LogFiles.logError(e);
            postActivateFailed();
        }
    }


    private void loadLocalActivation() {
        // Without a user nothing is resolved and the dialog stays in the in-progress stage.
        if (BaseApplication.instance.userInfo == null) return;
        BaseApplication.instance.singleExecutor.execute(() -> {
            // This runs on the single executor, so handleActivateResult and any activation request
            // run off the main thread too.
            CanvasserData canvasserData = QrUrlResolver.resolve(activateCode, BaseApplication.instance.userInfo.id, requireNetwork);
            if (canvasserData != null) {
                canvasserData.offline = offlineMode;
                handleActivateResult(canvasserData);
            } else {
                // An unresolved code posts ToggleHolder with the inverse of offlineMode, e.g.
                // offline mode true posts false.
                postActivateStatus(!offlineMode);
            }
        });
    }

    private void postActivateStatus(boolean failed) {
        EventBus.getDefault().post(new ToggleHolder(failed));
    }

    private void postActivateResult(CanvasserData canvasserData) {
        EventBus.getDefault().post(new StateWrapper(canvasserData));
    }

    private void handleActivateResult(CanvasserData canvasserData) {
        // Invalid data, and status 9, are posted unchanged as a StateWrapper. The listed statuses
        // continue to activation. Any other status posts ToggleHolder with the inverse of the
        // data's offline flag.
        if (canvasserData.isValid()) {
            int status = canvasserData.status;
            if (status == 9) {
                postActivateResult(canvasserData);
            } else if (status == 0 || status == 1 || status == 2 || status == 3
                    || status == 4 || status == 5 || status == 10) {
                // these statuses go on with the activation request
                if (BaseApplication.instance.userInfo != null && !TextUtils.isEmpty(canvasserData.code)) {
                    // Submitting needs a user and a non-empty code; otherwise the data goes to
                    // QrUrlResolver.process with false.
                    ApiRequest.submitActivation(
                            canvasserData.code,
                            BaseApplication.instance.userInfo.id,
                            canvasserData.targetId,
                            canvasserData.targetType,
                            canvasserData.channelId,
                            canvasserData.channelType,
                            canvasserData.extra,
                            canvasserData
                    );
                } else {
                    QrUrlResolver.process(canvasserData, false);
                }
            } else {
                postActivateStatus(!canvasserData.offline);
            }
        } else {
            postActivateResult(canvasserData);
        }
    }

    /**
     * Rebuilds the views from the current stage, so a re-created view under the retained instance
     * shows the same stage as before.
     */
    private void showStage() {
        switch (stage) {
            case STAGE_WIP:
                showWipState();
                break;
            case STAGE_ACTIVATED:
                showSuccessState();
                break;
            case STAGE_FAILED:
                showFailState();
                break;
        }
    }

    private void showWipState() {
        setWipViewsVisibility(View.VISIBLE);
        setFailViewsVisibility(View.INVISIBLE);
        setSuccessViewsVisibility(View.INVISIBLE);

        ImageLoader.with(this).load(R.mipmap.iv_qr_activate_wip).into(ivWip);
    }

    private void showSuccessState() {
        tvWip.setVisibility(View.INVISIBLE);
        // The in-progress image is hidden by zero alpha rather than visibility, so it keeps its
        // place in the layout.
        ivWip.setImageAlpha(0);
        setSuccessViewsVisibility(View.VISIBLE);
        startCountdown();
    }

    private void showFailState() {
        tvWip.setVisibility(View.INVISIBLE);
        ivWip.setImageAlpha(0);
        setFailViewsVisibility(View.VISIBLE);
        setSuccessViewsVisibility(View.INVISIBLE);
        // The parameter is not read, so a direct call with null just fills in the stored contacts.
        setMailAndTel(null);
        // set tel and email if it exists
    }

    private void setWipViewsVisibility(int visibility) {
        ivWip.setVisibility(visibility);
        tvWip.setVisibility(visibility);
    }

    private void setSuccessViewsVisibility(int visibility) {
        ivS.setVisibility(visibility);
        tvS.setVisibility(visibility);
        btnS.setVisibility(visibility);
    }

    private void setFailViewsVisibility(int visibility) {
        ivF.setVisibility(visibility);
        tvF.setVisibility(visibility);
        btnF.setVisibility(visibility);
        tvTips.setVisibility(visibility);
        groupTel.setVisibility(visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setMailAndTel(MailAndTelEvent holder) {
        String[] telMailPair = AppSettings.getActivateInfo();
        // Indexes 2 and 3 hold tel and email, matching the order used by saveActivateInfo; a null
        // value shows as empty text.
        tel = telMailPair[2];
        email = telMailPair[3];
        if (email != null) {
            tvMail.setText(email);
        } else {
            tvMail.setText("");
        }

        if (tel != null) {
            tvTel.setText(tel);
        } else {
            tvTel.setText("");
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentHelper.setupDialog(this, true);

        final View rootView = inflater.inflate(R.layout.fragment_qr_activate, container, false);

        // Consumes every touch that reaches the root, so touches stop there; this is why the
        // accessibility lint warning is suppressed.
        rootView.setOnTouchListener((v, event) -> true);

        unbinder = ButterKnife.bind(this, rootView);

        showStage();

        // Registering happens after the views are bound and before any background work starts, so
        // handlers never see unbound views and no result event is posted before the fragment is
        // listening.
        EventBus.getDefault().register(this);

        // The resolve runs only on first creation; a re-created view keeps the retained stage
        // instead of resolving again.
        if(savedInstanceState == null) {
            loadLocalActivation();
        }
        checkActivation();

        return rootView;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
        // Retaining the instance keeps stage, results and the countdown across configuration
        // changes.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            activateCode = args.getString(BUNDLE_KEY_CODE_TAG);
            offlineMode = args.getBoolean(BUNDLE_KEY_OFFLINE_MODE_TAG);
            requireNetwork = args.getBoolean(BUNDLE_KEY_REQUIRES_NETWORK_TAG);
        }

        if (savedInstanceState == null) {
            stage = STAGE_WIP;
        } else {
            savedInstanceState.getInt(BUNDLE_STAGE_TAG);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_STAGE_TAG, stage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivateEvent(StateInfoHolder holder) {
        // Events without state are ignored; the result and info are kept for postQrActivated. The
        // ready flag picks success or failure.
        CanvasserData canvasserData = holder.state;
        if (canvasserData != null) {
            activateResult = canvasserData;
            activateInfo = holder.info;
            if (holder.ready) {
                stage = STAGE_ACTIVATED;
                showSuccessState();
            } else {
                stage = STAGE_FAILED;
                showFailState();
            }
        }
    }

    @OnClick({R.id.iv_qr_email, R.id.tv_qr_email})
    public void onEmailClick() {
        if (ClickGuard.isFastClick()) return;
        if (!TextUtils.isEmpty(email)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SENDTO);
            // The intent is started only when the fragment is attached and something can handle
            // it; an empty address does nothing.
            intent.setData(Uri.parse("mailto:" + email));
            FragmentActivity act = getActivity();
            if (act != null) {
                ServiceLauncher.startIntentIfResolvable(act, intent);
            }
        }
    }

    @OnClick({R.id.iv_qr_tel, R.id.tv_qr_tel})
    public void onTelClick() {
        if (ClickGuard.isFastClick()) return;
        if (!TextUtils.isEmpty(tel)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + tel));
            FragmentActivity act = getActivity();
            if (act != null) {
                ServiceLauncher.startIntentIfResolvable(act, intent);
            }
        }
    }

    private void startCountdown() {
        // The int values are never read; only the end callback matters, so this is just a
        // two-second delay before reporting success.
        countdownAnimator = ValueAnimator.ofInt(0, 2);
        countdownAnimator.setInterpolator(new LinearInterpolator());
        countdownAnimator.setDuration(2000);
        countdownAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // This posts the stored result and info, then clears the reference so that
                // qrSuccessClick can tell the countdown is gone.
                postQrActivated();
                countdownAnimator = null;
            }
        });
        countdownAnimator.start();
    }

    private void cancelCountdown() {
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
            countdownAnimator = null;
        }
    }

    private void postQrActivated() {
        EventBus.getDefault().post(new StateInfoPairHolder(activateResult, activateInfo));
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes before unbind, so no event handler runs against cleared views.
        EventBus.getDefault().unregister(this);
        cancelCountdown();
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.btn_qr_activate_f)
    public void qrFailClick() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Dismissal goes through the shared tag, so it removes whichever instance is
            // registered under it.
            QRActivateFragment.dismissDialog(activity.getSupportFragmentManager());
        }
        cancelCountdown();
    }

    @OnClick(R.id.btn_qr_activate_s)
    public void qrSuccessClick() {
        // end() jumps straight to the end callback, so a tap reports success at once; once the
        // countdown has finished, each tap posts directly.
        if (countdownAnimator != null) {
            countdownAnimator.end();
        } else {
            postQrActivated();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentHelper.updateDialog(getDialog());
    }
}
