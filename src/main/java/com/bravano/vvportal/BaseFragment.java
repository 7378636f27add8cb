/*
 * Base for fragments that gives them null-safe helpers to go back and to show or hide the shared
 * wait dialog through the host activity. It also forwards onAttach to a hook that subclasses must
 * implement.
 */
package com.bravano.vvportal;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.widget.WaitDialogHelper;

public abstract class BaseFragment extends Fragment {
    /**
     * getActivity returns null once the fragment is detached, so these helpers do nothing in that
     * state.
     */
    protected void popBackStack() {
        ComponentActivity activity = getActivity();
        if (activity != null) activity.onBackPressed();
    }

    protected void showWaitDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) WaitDialogHelper.show(activity.getSupportFragmentManager());
    }

    protected void hideWaitDialog() {
        FragmentActivity activity = getActivity();
        if (activity != null) WaitDialogHelper.hide(activity.getSupportFragmentManager());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachContext(context);
    }

    /**
     * Called right after super.onAttach, with the same context.
     */
    protected abstract void onAttachContext(Context context);
}
