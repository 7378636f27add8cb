/*
 * Static helpers that take the caller's FragmentManager, such as a dialog's child manager, and add
 * or remove AgreementFragment pages by tag.
 */
package com.bravano.vvportal.ui;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.util.FragmentHelper2;

/**
 * Opens and closes the agreement pages shown inside a dialog (the privacy agreement prompt), in the dialog's
 * child fragment manager.
 */
public class FragmentNavigator {

    /**
     * Transaction setup is left to FragmentHelper2.
     */
    public static FragmentTransaction beginTransaction(FragmentManager fm) {
        return FragmentHelper2.beginTransaction(fm);
    }

    /** Shows agreement page {@code type} (1 user agreement, 2 privacy, 3 VIP) in the container, once per tag. */
    public static void showPage(FragmentManager fm, int type, String tag, int containerId, boolean transparentTitle) {
        // A fragment already under this tag means the page is open, so a second tap adds no copy.
        if (fm.findFragmentByTag(tag) != null) {
            return;
        }
        // The tag is what closePage later uses to remove the page.
        beginTransaction(fm).add(containerId, AgreementFragment.newInstance(type, transparentTitle), tag).commit();
    }

    public static void closePage(FragmentManager fm, String tag) {
        FragmentHelper2.remove(fm, tag);
    }
}
