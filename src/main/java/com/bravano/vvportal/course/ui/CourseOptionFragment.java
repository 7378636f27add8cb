/*
 * Shows a dialog of course options in which three buttons and a tap on the backdrop each post a
 * different event on the default EventBus rather than acting themselves. Views are bound through
 * ButterKnife in onCreateView and released in onDestroyView, and the option group plays the
 * slide_bot_in animator once the view is built.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.download.task.DownloadCancel;
import com.bravano.vvportal.download.task.DownloadError;
import com.bravano.vvportal.download.task.DownloadStatus;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;

import org.greenrobot.eventbus.EventBus;

public class CourseOptionFragment extends ContextFragment {
    @BindView(R.id.group_course_opt) ViewGroup group;

    private Unbinder unbinder;

    @Override
    protected void onAttachContext(Context context) {
        BaseAppActivity activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        init();
    }

    private void init() {
        getArguments();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setTrackingEnabled(this, true);

        View view = inflater.inflate(R.layout.fragment_course_option, container, false);
        unbinder = ButterKnife.bind(this, view);

        // A tap on the backdrop counts as cancel and passes through the same fast-click check as
        // the cancel button.
        view.setOnClickListener(v -> onCancelClick());

        // swallow clicks on the content so they don't reach the root
        group.setOnClickListener(v -> {});

        setUpEmptyHook();

        // The animator is loaded and started here, so it replays each time the view is recreated.
        Animator enterAnim = AnimatorInflater.loadAnimator(getActivity(), R.animator.slide_bot_in);
        enterAnim.setTarget(group);
        enterAnim.start();

        return view;
    }

    private void setUpEmptyHook() {

    }

    @OnClick(R.id.btn_course_opt_cancel)
    public void onCancelClick() {
        // ClickGuard drops repeated taps in quick succession, in addition to the debouncing
        // listener installed by the binding.
        if (ClickGuard.isFastClick()) return;
        EventBus.getDefault().post(new DownloadCancel());
    }

    @OnClick(R.id.btn_course_opt_menu)
    public void onMenuClick() {
        if (ClickGuard.isFastClick()) return;
        EventBus.getDefault().post(new DownloadStatus());
    }

    @OnClick(R.id.btn_course_opt_fav)
    public void onFavClick() {
        if (ClickGuard.isFastClick()) return;
        EventBus.getDefault().post(new DownloadError());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        FragmentHelper.trackPage(getDialog());
    }

    @Override
    public void onDestroyView() {
        // Unbinding drops the bound view references and click listeners while the view is torn
        // down.
        unbinder.unbind();
        super.onDestroyView();
    }
}
