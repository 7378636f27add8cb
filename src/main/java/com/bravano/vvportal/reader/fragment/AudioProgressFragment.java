/*
 * Draws a spinning progress circle centred in an empty frame, built in code with no layout file.
 * The dialog shows this circle, and hideProgress removes it.
 */
package com.bravano.vvportal.reader.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * The waiting circle a page book shows over its page while the page's media loads; the viewer
 * takes it away when the media plays or is paused.
 */
public class AudioProgressFragment extends DialogFragment {

    public static AudioProgressFragment newInstance() {
        return new AudioProgressFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ProgressBar progress = new ProgressBar(inflater.getContext());
        root.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    /** Takes the circle away. */
    public void hideProgress() {
        // Unlike dismiss(), this also works after the activity has saved its state. In that case
        // the dismissal is not recorded in the saved state.
        dismissAllowingStateLoss();
    }
}
