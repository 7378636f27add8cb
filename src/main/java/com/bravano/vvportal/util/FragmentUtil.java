/*
 * Returns the same animated transaction as FragmentHelper.beginTransaction and adds nothing of its
 * own.
 */
package com.bravano.vvportal.util;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * A transaction for a page that slides in from the side, as the goods pages do.
 */
public class FragmentUtil {

    public static FragmentTransaction beginTransaction(FragmentManager fm) {
        return FragmentHelper.beginTransaction(fm);
    }
}
