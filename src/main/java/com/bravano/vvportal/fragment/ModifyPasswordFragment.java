/*
 * Two steps share state through phoneKey. sendCode asks for a reset code for the signed-in account
 * and stores the session the server answers with, and commit then sends the account, the password
 * both hashed and as typed, that session and the typed code. The result does not come back through
 * the commit callback but as a LoginRequest event on the main thread. Success closes the dialog,
 * while failure shows the server's message and turns the button back on. Both steps do nothing
 * without a signed-in account or on a too-fast repeat click.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.login.event.LoginRequest;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

import java.util.Map;

/**
 * The dialog of the edit-info page that changes the signed-in user's password: a code is sent to the account,
 * and the code with the new password (typed twice) resets it. The server's answer arrives as LoginRequest.
 */
public class ModifyPasswordFragment extends ContextFragment {
    /** Code kind of a password reset, as the register screens send it. */
    private static final int CODE_RESET = 2;
    /**
     * The code a LoginRequest carries on success; any other code counts as a failure.
     */
    private static final int RESULT_OK = 1;

    /**
     * Set on attach and used for toasts and error messages.
     */
    BaseAppActivity activity;
    private EditText codeText;
    private EditText newText;
    private EditText confirmText;
    private View commitButton;
    /** The session the code was sent under; the reset must send it back. */
    private String phoneKey;

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same dialog style as the other edit-info dialogs.
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setupDialogFragment(this, true);
        View view = inflater.inflate(R.layout.fragment_modify_password, container, false);
        PopupFragmentTitle title = view.findViewById(R.id.pft_modify_pwd);
        title.setTitle(R.string.ui2_modify_pwd_title);
        title.setPTFReturnCallback(this::close);
        codeText = view.findViewById(R.id.et_modify_pwd_code);
        newText = view.findViewById(R.id.et_modify_pwd_new);
        confirmText = view.findViewById(R.id.et_modify_pwd_confirm);
        commitButton = view.findViewById(R.id.btn_modify_pwd_commit);
        view.findViewById(R.id.btn_modify_pwd_get_code).setOnClickListener(v -> sendCode());
        commitButton.setOnClickListener(v -> commit());
        // Consumes touches so they do not fall through to the screen underneath.
        view.setOnTouchListener((v, event) -> true);
        // Paired with the unregister in onDestroyView, so an answer that arrives after the view is
        // gone is not delivered here.
        EventBus.getDefault().register(this);
        return view;
    }

    private String account() {
        UserInfo user = BaseApplication.instance.userInfo;
        // Null when no user is signed in; sendCode and commit then return without doing anything.
        return user == null ? null : user.account;
    }

    private void sendCode() {
        if (ClickGuard.isFastClick() || account() == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
            return;
        }
        NetworkUtils.getVerifyCode(null, account(), CODE_RESET, new ResponseCallback() {
            @Override
            public void onResponse(String response, Map<String, String> params) {
                try {
                    // The answer's message is the session of the code.
                    phoneKey = ApiRequest.root(response).optString("msg");
                    activity.showToastRes(R.string.ui2_modify_pwd_code_sent);
                } catch (JSONException e) {
                    activity.showNetworkError();
                }
            }

            @Override
            public void onError(Throwable error) {
                activity.showNetworkError();
            }
        });
    }

    private void commit() {
        if (ClickGuard.isFastClick() || account() == null) {
            return;
        }
        // The code is trimmed, but the password is taken as typed, spaces included.
        String code = codeText.getText().toString().trim();
        String password = newText.getText().toString();
        // One message covers an empty code, an empty password and a confirmation that differs.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(password) || !password.equals(confirmText.getText().toString())) {
            activity.showToastRes(R.string.ui2_modify_pwd_mismatch);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
            return;
        }
        // Stays disabled until an answer comes back, so the change is not sent twice. A failed
        // LoginRequest turns it on again.
        commitButton.setEnabled(false);
        // phoneKey is still null if no code was requested in this dialog.
        NetworkUtils.changePassword(null, account(), CacheKeyUtil.hash(password), password, phoneKey, code,
                new EventTrackCallback(this));
    }

    /** Lets the user try again after a failed change. */
    void enableCommitButton() {
        // Null before the view has been created.
        if (commitButton != null) {
            commitButton.setEnabled(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePWDResponse(LoginRequest event) {
        // A LoginRequest without a request object counts as a failure.
        if (event.request != null && event.request.code == RESULT_OK) {
            activity.showToastRes(R.string.ui2_modify_pwd_done);
            close();
        } else {
            // The failure text is shown only when the server sent one; otherwise the button just
            // turns back on.
            if (event.request != null && !TextUtils.isEmpty(event.request.message)) {
                activity.showToast(event.request.message);
            }
            enableCommitButton();
        }
    }

    private void close() {
        // Allowing state loss lets the dialog close even after the activity has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
