/*
 * Shows a dialog that only inflates dialog_common_progress. It takes no arguments, binds no views
 * or listeners and never dismisses itself, so whoever shows it must also dismiss it.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.util.FragmentHelper;

public class ProgressDialogFragment extends ContextFragment {
    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before inflation, as in the other dialogs of this package.
        FragmentHelper.initDialogFragment(this, true);
        return inflater.inflate(R.layout.dialog_common_progress, container, false);
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
