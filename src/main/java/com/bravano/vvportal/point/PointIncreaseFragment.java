/*
 * Shows a short notice with a point count taken from the fragment arguments and then removes
 * itself. With points above zero, the view is visible for 2000 ms before removal. Otherwise it
 * stays hidden and is removed as soon as the view's queue runs. setRetainInstance keeps the same
 * instance, and so the parsed count, across configuration changes.
 */
package com.bravano.vvportal.point;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;

public class PointIncreaseFragment extends BaseFragment {

    private Unbinder unbinder;

    private int points;

    @BindView(R.id.tv_point)
    TextView tv;

    public static PointIncreaseFragment newInstance(int points) {
        Bundle args = new Bundle();
        args.putInt("KEY_DATA", points);
        PointIncreaseFragment fragment = new PointIncreaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_point_increase, container, false);
        unbinder = ButterKnife.bind(this, v);

        if (points > 0) {
            v.setVisibility(View.VISIBLE);
            // The count fills the format argument of the string resource, for example 5 for five
            // points.
            String str = getString(R.string.sts_15052, points);
            tv.setText(str);
            // Example: newInstance(5) shows the text and removes the fragment 2000 ms later.
            v.postDelayed(this::removeSelf, 2000L);
        } else {
            v.setVisibility(View.GONE);
            v.post(this::removeSelf);
        }
        return v;
    }

    /** Takes the notice off the screen once it has been seen (or at once when there is nothing to show). */
    private void removeSelf() {
        // The delayed removal may fire after the fragment has been detached; isAdded skips it
        // then.
        if (isAdded()) {
            // Allowing state loss stops the commit from throwing if the activity has already saved
            // its state.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        Bundle bundle = getArguments();
        // Missing arguments give 0, which leads to immediate, hidden removal in onCreateView.
        points = bundle != null ? bundle.getInt("KEY_DATA") : 0;
    }

    @Override
    public void onDestroyView() {
        // Nulls tv, so the delayed callback must not touch it after this point.
        unbinder.unbind();
        super.onDestroyView();
    }
}
