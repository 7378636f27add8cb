/*
 * Completed payments are watched on the EventBus only between onStart and onStop. Each one sends a
 * broadcast that asks for the shelf data again with the update flag.
 */
package com.bravano.vvportal.fragment.shelf;

import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.pay.PayEvent;
import com.bravano.vvportal.util.BroadcastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A page that shows the bookshelf's data: while it is started it listens for completed payments and then has
 * the shelf data reloaded ("BS_GET_DATA" with the update flag), so a bought item shows as owned.
 */
public class ShelfPageFragment extends BaseFragment {

    @Override
    protected void onAttachContext(Context context) {
        // The page needs nothing from its host; the shelf data arrives by broadcast.
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means a payment finished while the page is
        // stopped triggers no reload.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Delivered on the main thread; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PayEvent event) {
        Intent intent = new Intent("BS_GET_DATA");
        intent.putExtra("KEY_BS_UPDATE_FLAG", true);
        BroadcastHelper.sendBroadcast(intent);
    }
}
