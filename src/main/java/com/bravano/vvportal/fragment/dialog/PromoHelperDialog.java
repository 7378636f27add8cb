package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.util.FragmentHelper;

/**
 * Full-screen helper overlay that is closed only by its dismiss button.
 */
public class PromoHelperDialog extends ContextFragment {

    @Override
    protected void onAttachContext(Context context) {

    }

    public PromoHelperDialog() {
        // Required empty public constructor
    }

    /**
     * An empty arguments bundle is set, so D0() returns an empty bundle rather than null.
     */
    public static PromoHelperDialog newInstance() {
        PromoHelperDialog fragment = new PromoHelperDialog();
        Bundle args = new Bundle();
        fragment.m(args);
        return fragment;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        g(1, R.style.dialog_fragment_theme_no_full_screen);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setupDialog(this, true);
        //inflater
        View view = inflater.inflate(R.layout.dialog_promo_helper, container, false);

        view.findViewById(R.id.btn_promo_helper_dismiss_dialog).setOnClickListener(v -> K1());
        // Consume all touches so they do not reach the views below
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void q1() {
        super.q1();
    }

    @Override
    public void t1() {
        super.t1();
        // Uses the full-window adjustment, while the other dialogs here use adjustDialogWindow.
        FragmentHelper.adjustFullDialogWindow(L1());
    }

}
