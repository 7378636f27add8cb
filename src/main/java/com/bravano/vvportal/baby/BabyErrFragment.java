/*
 * Shows an error message passed through newInstance. The close button or a tap anywhere on the
 * root view posts BabyErrClosedEvent on the default EventBus. ButterKnife binds the views in
 * onCreateView and releases them in onDestroyView.
 */
package com.bravano.vvportal.baby;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.baby.event.BabyErrClosedEvent;
import com.bravano.vvportal.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 父母宝宝错误解释碎片
 */
public class BabyErrFragment extends BaseFragment {
    private String message;

    /**
     * The message is kept in the arguments bundle, which the framework restores with the fragment,
     * and onCreate reads it back.
     */
    public static BabyErrFragment newInstance(String msg) {

        Bundle args = new Bundle();
        args.putString("KEY_MSG", msg);
        BabyErrFragment fragment = new BabyErrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_baby_err, container, false);
        unbinder = ButterKnife.bind(this, v);
        // A missing message shows as empty text.
        tv.setText(message == null ? "" : message);
        v.setOnClickListener(view -> onClose());
        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        BaseAppActivity activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            message = args.getString("KEY_MSG");
        }
    }

    /**
     * The empty handler still makes the text view consume taps, so touching the message does not
     * reach the root's close listener.
     */
    @OnClick(R.id.tv_baby_err)
    public void onTVClick() {

    }

    private Unbinder unbinder;

    @BindView(R.id.tv_baby_err)
    TextView tv;

    @OnClick(R.id.btn_baby_err_close)
    public void onClose() {
        EventBus.getDefault().post(new BabyErrClosedEvent());
    }

    @Override
    public void onDestroyView() {
        // Unbinding happens before super; a second call throws because the binding clears its
        // target on the first.
        unbinder.unbind();
        super.onDestroyView();
    }
}
