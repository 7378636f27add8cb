/*
 * Builds a BannerViewHolder with both of its boolean constructor flags fixed to false, passing the
 * activity, config and both listeners through unchanged.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;

public class PlainImageListViewHolder extends BannerViewHolder {
    public PlainImageListViewHolder(View itemView, Activity activity, ViewConfig config, BookDataListener dataHandler, BookActionListener2 actionHandler) {
        super(itemView, activity, false, false, config, dataHandler, actionHandler);
    }
}
