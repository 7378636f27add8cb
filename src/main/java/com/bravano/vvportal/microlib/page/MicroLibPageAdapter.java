/*
 * Shows a list of Channel items through the shared item adapter base, passing every constructor
 * argument straight through plus a trailing true flag. updateList swaps in new items and decides
 * whether the inherited page cache is cleared.
 */
package com.bravano.vvportal.microlib.page;

import android.app.Activity;
import android.util.SparseIntArray;

import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookDataListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.ui.adapter.base.BaseItemAdapter;

import java.util.List;

public class MicroLibPageAdapter extends BaseItemAdapter {

    public MicroLibPageAdapter(Activity activity, BookDataListener bookDataListener, BookActionListener2 bookActionListener2, ActivityCallback callback, BookActionListener bookActionListener, SparseIntArray positions, int openId, int openType, String token, String fId) {
        super(activity, bookDataListener, bookActionListener2, callback, bookActionListener, positions, openId, openType, token, fId, true);
    }

    /**
     * A null or empty list always clears the page cache, while a non-empty list clears it only
     * when needUpdateCache is true. openId is stored before the redraw so rows bind against the
     * new page id.
     */
    public void updateList(List<Channel> list, boolean needUpdateCache, int openId) {
        this.openId = openId;
        items.clear();
        if (list != null && !list.isEmpty()) {
            if (needUpdateCache) pageCache.clear();
            items.addAll(list);
        } else {
            pageCache.clear();
        }
        notifyDataSetChanged();
    }
}
