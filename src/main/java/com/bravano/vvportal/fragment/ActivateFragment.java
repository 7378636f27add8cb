/*
 * Takes an activation code from the user and submits it, showing inline alerts that hide after a
 * delay read from resources. Submission goes through ApiRequest. The fragment then reacts to the
 * activate_success and activate_fail local broadcasts through ActivateReceiver, which is
 * registered from onCreate() to onDestroy(). On success it shows a toast, then either returns
 * through the callback and refreshes a shelf host, or, when not independent, sends an activated
 * broadcast. One Handler holds the pending hide task; each new alert and onDestroy() cancel it.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;

public class ActivateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Stored in the arguments Bundle so the flag is restored when the framework recreates the
     * fragment.
     */
    private static final String KEY_INDEPENDENT = "KEY_INDEPENDENT";
    private ActivateReceiver receiver;
    private String tag;
    private Handler handler;
    private FragmentCallback callback;
    private BaseAppActivity hostActivity;

    /**
     * Read from the arguments in onCreate() and false when none were set. It picks the branch
     * taken in finishActivation().
     */
    private boolean independent;

    //序列号
    private EditText codeInput;
    //发送序列号按钮
    private View commitButton;
    //提示框布局
    private View alertView;
    //提示内容
    private TextView alertText;
    private PopupFragmentTitle titleBar;

    /**
     * Empty input shows an alert and sends nothing, and with no network the host shows its
     * unavailable message. Otherwise the code is sent with the other arguments fixed at -1, empty
     * strings and null. Nothing comes back here; the outcome is handled only through the
     * broadcasts ActivateReceiver filters for.
     */
    private void submitCode() {
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showAlert(getString(R.string.sts_16015));
        } else if (NetworkUtils.isNetworkAvailable()) {
            ApiRequest.submitActivation(code, -1 , -1, -1, -1, "","", null);
        } else {
            hostActivity.showFeatureUnavailable();
        }
    }

    private void notifyCallbackBack() {
        if (callback != null) {
            callback.onReturn();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the alert's space in the layout, so hiding it does not
     * shift other views.
     */
    private void hideAlertDelayed() {
        Resources r = getResources();
        handler.postDelayed(() -> alertView.setVisibility(View.INVISIBLE), r.getInteger(R.integer.alert_dismiss_time));
    }

    private void registerActivateReceiver() {
        receiver = new ActivateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("activate_success");
        intentFilter.addAction("activate_fail");
        BroadcastHelper.registerLocalReceiver(receiver, intentFilter);
    }

    private void initViews() {
        titleBar.setPTFReturnCallback(this::notifyCallbackBack);
        titleBar.setHighlightStyle(hostActivity instanceof MicroLibActivity, hostActivity.getThemeColor());
        commitButton.setOnClickListener(this);
    }

    // 激活成功后刷新书架
    private void finishActivation() {
        if (independent) {
            notifyCallbackBack();
            if (hostActivity instanceof BaseShelfActivity) {
                BaseShelfActivity shelfActivity = (BaseShelfActivity) hostActivity;
                // finishIfDuplicateLauncher() runs first, and its negated result becomes
                // refreshShelf's first argument.
                shelfActivity.refreshShelf(!shelfActivity.finishIfDuplicateLauncher(), false, false);
            }
        } else {
            BroadcastHelper.sendActivatedBroadcast(false);
        }
    }

    // 激活失败提示
    private void showActivateError(Intent intent) {
        // A missing extra reads as 0 and, like any code other than 4005 or 5002, gets the generic
        // message.
        int result = intent.getIntExtra("API_RESULT", 0);
        String text;
        if (result == 4005) {
            text = getString(R.string.sts_13027);
        } else if (result == 5002) {
            text = getString(R.string.sts_16008);
        } else {
            text = getString(R.string.sts_16007);
        }
        showAlert(text);
    }

    private void findViews(View v) {
        codeInput = v.findViewById(R.id.et_activate);
        commitButton = v.findViewById(R.id.btn_activate_commit);
        alertView = v.findViewById(R.id.rl_activate_alert);
        alertText = v.findViewById(R.id.tv_activate_alert);
        titleBar = v.findViewById(R.id.pft_activate);
    }

    /**
     * Because showAlertMessage() clears the handler first, a second alert restarts the timer. With
     * a 3000 ms delay, alerts at 0 ms and 1000 ms hide at 4000 ms, not 3000 ms.
     */
    private void showAlert(String alert) {
        showAlertMessage(alert);
        hideAlertDelayed();
    }

    private void showAlertMessage(String alertMessage) {
        // Only hide tasks are posted to this handler, so clearing it cancels just an earlier
        // scheduled hide.
        handler.removeCallbacksAndMessages(null);
        alertView.setVisibility(View.VISIBLE);
        alertText.setText(alertMessage);
    }

    public static ActivateFragment newInstance(boolean independent) {
        ActivateFragment fragment = new ActivateFragment();
        Bundle b = new Bundle();
        b.putBoolean(KEY_INDEPENDENT, independent);
        fragment.setArguments(b);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activate, container, false);
        findViews(view);
        initViews();
        view.setOnTouchListener((View view1, MotionEvent event) -> true);
        return view;
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Uses getActivity() rather than the passed context; the host must be a BaseAppActivity or
        // the cast throws.
        hostActivity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The millisecond suffix makes the tag distinct per instance, so onDestroy() cancels only this
        // fragment's requests.
        tag = ActivateFragment.class.getSimpleName() + System.currentTimeMillis();
        // Bound to the looper of the thread running onCreate(), so hide tasks run there.
        handler = new Handler();
        registerActivateReceiver();
        Bundle b = getArguments();
        if (b != null) {
            independent = b.getBoolean(KEY_INDEPENDENT);
        }
    }

    @Override
    public void onDestroy() {
        // Drops a pending hide so it cannot touch alertView after destruction.
        handler.removeCallbacksAndMessages(null);
        BaseApplication.instance.cancelRequestByTag(tag);
        BroadcastHelper.unregisterLocalReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 发送序列号点击事件
     */
    @Override
    public void onClick(View v) {
        // When ClickGuard.isFastClick() is true the tap submits nothing.
        if (ClickGuard.isFastClick()) return;
        submitCode();
    }

    /**
     * 清空引用
     */
    @Override
    public void onDetach() {
        // Cleared here; a broadcast after this would fail, which onDestroy() unregistering the receiver
        // first prevents.
        hostActivity = null;
        super.onDetach();
    }

    class ActivateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            if (action.equals("activate_success")) {
                // The toast uses hostActivity before finishActivation() may return out of this
                // fragment.
                hostActivity.showToastRes(R.string.sts_16005);
                finishActivation();
            } else if (action.equals("activate_fail")) {
                showActivateError(intent);
            }
        }
    }
}
