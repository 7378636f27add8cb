/*
 * A one-shot AsyncTask that turns three integer parameters and the app's company id into one
 * logTargetBrowse call; it does no UI work after.
 */
package com.bravano.vvportal.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.statistic.StatisticLogger;

/**
 * Records, off the main thread, that a category list was browsed: parameters are the number of
 * items shown, the category id and the category type.
 */
@SuppressWarnings("deprecation")
public class LoadMoreTask extends AsyncTask<Integer, Void, Void> {

    @Override
    protected Void doInBackground(Integer... params) {
        // Needs at least three parameters, in this order.
        int shown = params[0];
        int categoryId = params[1];
        int type = params[2];
        String company = BaseApplication.instance.appInfo.companyId;
        // A non-numeric or empty company id becomes -1: "12" gives 12, "12a" or "" gives -1.
        int companyId = TextUtils.isEmpty(company) || !TextUtils.isDigitsOnly(company) ? -1 : Integer.parseInt(company);
        // The fourth argument is always 0.
        StatisticLogger.logTargetBrowse(categoryId, companyId, type, 0, shown);
        return null;
    }
}
