/*
 * Displays the pay progress layout as a dialog with no arguments, state or listeners of its own,
 * so newInstance simply constructs it. The style is set in onCreate, before onCreateView inflates
 * the layout, so it is in place when the dialog for this fragment is built.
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

public class PayProgressDialog extends ContextFragment {
    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
    }

    public PayProgressDialog() {
        // Required empty public constructor
    }

    public static PayProgressDialog newInstance() {
        return new PayProgressDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setupDialog(this, true);
        //inflater
        return inflater.inflate(R.layout.dialog_pay_progress, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
