/*
 * Forwards each setUserVisibleHint change to onShown or onHidden, which subclasses can override
 * and which are empty by default.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.BaseFragment;

public abstract class VisibilityAwareFragment extends BaseFragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
