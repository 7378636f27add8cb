/*
 * Retained fragment that holds a single PayTask across recreation of its host.
 * setRetainInstance(true) in onCreate keeps this instance, and with it contentInfo, alive.
 * setContentInfo and getContentInfo store and return that reference as given.
 */
package com.bravano.vvportal.fragment.data;

import android.content.Context;
import android.os.Bundle;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.pay.PayTask;

public class ShelfContentFragment extends BaseFragment {
    private PayTask contentInfo;

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public PayTask getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(PayTask contentInfo) {
        this.contentInfo = contentInfo;
    }
}
