package com.bravano.vvportal;

import androidx.fragment.app.i_2;

public abstract class BasePagerAdapter extends androidx.fragment.app.m {
    /**
     * Thin base for fragment pager adapters built on the fragment manager.
     */
    public BasePagerAdapter(i_2 fm) {
        super(fm);
    }
}
