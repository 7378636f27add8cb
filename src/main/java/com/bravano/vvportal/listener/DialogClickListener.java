/*
 * Gives all three button callbacks empty bodies, so a subclass overrides only the buttons it
 * needs; each call gets the dialog's tag and the tapped button view.
 */
package com.bravano.vvportal.listener;

import android.view.View;

import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;

/**
 * Alert button listener that subclasses extend to handle only the buttons they care about;
 * a button a subclass does not override does nothing beyond closing the dialog.
 */
public abstract class DialogClickListener implements AlertDialogFragment.ButtonClickListener {

    @Override
    public void onPositiveClick(String tag, View btn) {
    }

    @Override
    public void onNegativeClick(String tag, View btn) {
    }

    @Override
    public void onNeutralClick(String tag, View btn) {
    }
}
