/*
 * Overlay page with a message and a confirm button, slid in over the viewer activity. It reads an
 * EPubXState from arguments in onCreate, then inflates and animates the page in onCreateView and
 * sets the message and button by the book's charge type. Button taps go to the host activity
 * captured in onActivityCreated. A rightward drag of more than 100 px removes the fragment found
 * under the tag FRAG_TRAIL_PAGE.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.epubx.activity.state.EPubXState;

public class TrailPageFragment extends BaseFragment {

    @BindView(R.id.tv_trial_view_message)
    public TextView mTrialMessage;

    @BindView(R.id.btn_trial_view_confirm)
    public Button mTrialConfirm;

    /**
     * Set in onActivityCreated and cleared in onDetach; the confirm button uses it, so taps rely
     * on the fragment being attached.
     */
    private BaseViewerActivity host;

    private GestureDetector gestureDetector;

    public EPubXState epubState;
    private Unbinder unbinder;

    public static TrailPageFragment newInstance(EPubXState epubState) {
        Bundle args = new Bundle();
        args.putSerializable("epubState", epubState);
        TrailPageFragment fragment = new TrailPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes whatever fragment is registered under FRAG_TRAIL_PAGE, which is this one only if it
     * was added with that tag, and does nothing when none is found. getActivity() must be non-null
     * here.
     */
    public void removeSelf() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        TrailPageFragment fragment = findFragment(fm);
        if (null != fragment) {
            ft.remove(fragment);
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_layout_trial_view, container, false);

        // Slides the page from 500 px right of its place to its place over 300 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", 500, 0);
        animator.setDuration(300);
        animator.start();
        v.setVisibility(View.VISIBLE);
        unbinder = ButterKnife.bind(this, v);
        // Charge types 2 and 3 get their own text and button colour, and any other value keeps the
        // layout's defaults. epubState must already be set from arguments.
        switch (epubState.book.chargeType) {
            case 2:
                mTrialMessage.setText(getResources().getString(R.string.sts_12008));
                mTrialConfirm.setText(getResources().getString(R.string.sts_12006));
                mTrialConfirm.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_login_button_background));
                break;
            case 3:
                mTrialMessage.setText(getResources().getString(R.string.sts_13014));
                mTrialConfirm.setText(getResources().getString(R.string.sts_13011));
                mTrialConfirm.setBackgroundColor(getResources().getColor(R.color.viewer_trial_view_buy_button_background));
                break;
        }
        mTrialConfirm.setOnClickListener((View v2) -> {
            // Only a logged-in reader of a charge type 2 book goes to initAppData; every other
            // case reopens the recorded position.
            if (epubState.loggedIn && epubState.book.chargeType == 2) {
                host.initAppData();
            } else {
                host.openRecordedPosition(epubState);
            }
        });

        // Every touch on the page goes to the detector built in onCreate, which runs before
        // onCreateView, so it is non-null here.
        v.setOnTouchListener((View v3, MotionEvent event) -> gestureDetector.onTouchEvent(event));
        return v;
    }


    public TrailPageFragment findFragment(FragmentManager supportFragmentManager) {
        return (TrailPageFragment) supportFragmentManager.findFragmentByTag("FRAG_TRAIL_PAGE");
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        host = (BaseViewerActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            epubState = (EPubXState) args.getSerializable("epubState");
        }
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                super.onScroll(e1, e2, distanceX, distanceY);
                // e1 is the drag start and e2 the current point, so a negative difference means a
                // move to the right; a start at 200 and a current point at 350 give -150, below
                // -100, so the page is removed.
                if (e1.getX() - e2.getX() < -100) {
                    removeSelf();
                }
                // Returning true claims the scroll, so the touch listener reports it as handled.
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }
}
