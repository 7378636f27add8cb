/*
 * Dismisses every dialog fragment this manager holds, so no dialog outlives the screen's handover.
 */
package com.bravano.vvportal.ui.helper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Closes the dialogs of a screen before it hands over to another page.
 */
public class DialogHelper {

    public static void dismissAll(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            // Allowing state loss lets this run even after the screen's state is saved.
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }
}
