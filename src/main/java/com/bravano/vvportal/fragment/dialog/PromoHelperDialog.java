/*
 * Shows a promotional help layout as a dialog with a single dismiss button; it takes no arguments
 * and keeps no state of its own. onCreate sets the style, onCreateView inflates the layout and
 * wires the button and touch handling, and onStart sizes the window through adjustFullDialogWindow
 * rather than the adjustDialogWindow used by the other dialogs here.
 */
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

public class PromoHelperDialog extends ContextFragment {

    @Override
    protected void onAttachContext(Context context) {

    }

    public PromoHelperDialog() {
        // Required empty public constructor
    }

    /**
     * An empty arguments bundle is set, so getArguments() returns an empty bundle rather than null.
     */
    public static PromoHelperDialog newInstance() {
        PromoHelperDialog fragment = new PromoHelperDialog();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setupDialog(this, true);
        //inflater
        View view = inflater.inflate(R.layout.dialog_promo_helper, container, false);

        // Unlike the other dialogs here, the root view gets no click-to-dismiss listener, so this
        // button is the view's only way to close the dialog.
        view.findViewById(R.id.btn_promo_helper_dismiss_dialog).setOnClickListener(v -> dismiss());
        // Consume all touches so they do not reach the views below
        view.setOnTouchListener((v, event) -> true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is read in onStart, once the dialog for this fragment exists.
        FragmentHelper.adjustFullDialogWindow(getDialog());
    }

}
