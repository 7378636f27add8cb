/*
 * Static helpers that find the one progress dialog by its fragment tag. show adds the dialog only
 * when none is present and the state is not yet saved. hide dismisses whatever dialog is found
 * under the tag.
 */
package com.bravano.vvportal.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.fragment.dialog.ProgressDialogFragment;

/**
 * Shows and hides the shared "please wait" progress dialog of a screen, under one fragment tag so that repeated
 * calls show it once.
 */
public class WaitDialogHelper {
    private static final String TAG_WAIT = "FRAG_WAIT_DIALOG";

    public static void show(FragmentManager fm) {
        // A state already saved can't take a new dialog; the wait dialog is only a hint, so it is skipped then.
        if (fm == null || fm.isStateSaved() || fm.findFragmentByTag(TAG_WAIT) != null) {
            return;
        }
        ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
        try {
            dialog.showNow(fm, TAG_WAIT);
        } catch (IllegalStateException e) {
            // The manager is already running transactions (a fragment's lifecycle call): the commit
            // then runs as soon as those end.
            dialog.show(fm, TAG_WAIT);
        }
    }

    public static void hide(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        // dismissAllowingStateLoss removes the dialog even after the state was saved, where a
        // plain dismiss would throw. A missing fragment, or one of another type, is left alone.
        Fragment f = fm.findFragmentByTag(TAG_WAIT);
        if (f instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) f).dismissAllowingStateLoss();
        }
    }
}
