package com.bravano.vvportal.fragment.data;

import android.content.Context;
import android.os.Bundle;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.task.PayTask;

/**
 * Holds a PayTask across configuration changes.
 */
public class ShelfContentFragment extends BaseFragment {
    private PayTask contentInfo;

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);

        // The instance is kept together with its contentInfo.
        l(true);
    }

    @Override
    public void q1() {
        super.q1();
    }

    public PayTask getContentInfo() {
        return contentInfo;
    }

    public void setContentInfo(PayTask contentInfo) {
        this.contentInfo = contentInfo;
    }
}
