/*
 * Both methods hand the FragmentManager to FragmentHelper.beginTransaction and return its
 * transaction, so either name gives the same result.
 */
package com.bravano.vvportal.util;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Transactions of pages shown over the current one.
 */
public class TransactionHelper {

    public static FragmentTransaction begin(FragmentManager fm) {
        return FragmentHelper.beginTransaction(fm);
    }

    public static FragmentTransaction beginTransaction(FragmentManager fm) {
        return FragmentHelper.beginTransaction(fm);
    }
}
