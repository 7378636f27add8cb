/*
 * Shows the last screen of the register or password-change flow. The type argument picks the title
 * and message strings: 1 gives one set, any other value the other. Its button, the title bar's
 * return action and touches on the root view all leave through EventBus events rather than
 * changing the fragment stack directly. onCreate reads the arguments before onCreateView runs
 * initViews, which needs both type and the cached activity.
 */
package com.bravano.vvportal.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.login.event.CloseRegisterResultEvent;
import com.bravano.vvportal.login.event.DismissRegisterEvent;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class RegisterResultFragment extends BaseFragment {
    private BaseAppActivity activity;

    @BindView(R.id.btn_register_result)
    TextView btnResult;
    @BindView(R.id.tv_register_result)
    TextView tvResult;
    @BindView(R.id.pft_register_result)
    PopupFragmentTitle pft;
    @BindView(R.id.container_login_register_result)
    ConstraintLayout containerLogin;
    @BindView(R.id.group_register_result_content)
    View groupContent;
    /**
     * Read in onCreate. The value 1 selects the registration wording; any other value selects the
     * password-change wording, including the default 0 left when arguments are missing.
     */
    private int type;

    private Unbinder unbinder;

    /**
     * activity is cached at attach time and cleared in onDetach. Code that runs outside that window sees
     * null.
     */
    @Override
    protected void onAttachContext(Context context) {
        // The cast assumes the host is a BaseAppActivity; any other host throws ClassCastException
        // here.
        activity = (BaseAppActivity) getActivity();
    }


    /**
     * Arguments go in a Bundle so they survive the system recreating the fragment through its
     * no-argument constructor.
     */
    public static RegisterResultFragment newInstance(int type, boolean isForce) {
        RegisterResultFragment fragment = new RegisterResultFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isForce", isForce);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_register_result, container, false);
        unbinder = ButterKnife.bind(this, view);
        initViews();
        // The root consumes every touch and posts DismissRegisterEvent, so touches do not fall
        // through to views underneath and dismissal is left to whatever subscribes to that event.
        view.setOnTouchListener((v, event) -> {
            postTouchEvent();
            return true;
        });
        // Runs after binding because it needs containerLogin and groupContent.
        ViewUtils.fitContent(containerLogin, groupContent, R.id.group_register_result_content);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            type = b.getInt("type");
            b.getBoolean("isForce");
        } else {
            // Without arguments the screen shows an error and asks to be closed; type stays 0, so
            // initViews would still use the password-change wording if the view is created.
            showErrorAndReturn();
        }
    }

    @OnClick(R.id.btn_register_result)
    public void onBtnClick() {
        postReturnEvent();
    }

    /**
     * The views are unbound here while activity is kept until onDetach, so a callback running between
     * the two still reaches the activity but not the views.
     */
    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * The button drawable depends only on the application-wide isBabyApp flag.
     */
    private void setButtonBackground() {
        if (BaseApplication.instance.appInfo.isBabyApp()) {
            btnResult.setBackground(getResources().getDrawable(R.drawable.shape_login_btn_baby));
        } else {
            btnResult.setBackground(getResources().getDrawable(R.drawable.shape_login_btn));
        }
    }

    private void initViews() {
        setButtonBackground();
        // Dereferences activity, so initViews must run while the fragment is attached; the
        // highlight flag is true only when the host is a MicroLibActivity.
        pft.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());
        // The title bar's return action posts the same close event as the result button.
        pft.setPTFReturnCallback(this::postReturnEvent);
        if (type == 1) {
            pft.setTitle(R.string.sts_12044);
            ViewUtils.setText(tvResult,getString(R.string.sts_12045));
        } else {
            pft.setTitle(R.string.sts_12043);
            ViewUtils.setText(tvResult,getString(R.string.sts_12052));
        }
        ViewUtils.setText(btnResult, getString(R.string.sts_14028_2));
    }

    private void postReturnEvent() {
        // Nothing closes unless some subscriber for CloseRegisterResultEvent is registered.
        EventBus.getDefault().post(new CloseRegisterResultEvent());
    }

    private void postTouchEvent() {
        EventBus.getDefault().post(new DismissRegisterEvent());
    }

    private void showErrorAndReturn() {
        // Needs activity to be non-null, which holds only while the fragment is attached.
        activity.showToastRes(R.string.sts_14019);
        postReturnEvent();
    }
}
