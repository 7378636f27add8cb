package com.bravano.vvportal.fragment;

import com.bravano.vvportal.BaseFragment;

public abstract class VisibilityAwareFragment extends BaseFragment {

    @Override
    public void m(boolean isVisibleToUser) {
        super.m(isVisibleToUser);
        if (isVisibleToUser) {
            onShown();
        } else {
            onHidden();
        }
    }

    protected void onShown() {

    }

    protected void onHidden() {

    }
}
