package com.bravano.vvportal;

import androidx.fragment.app.i_2;

public abstract class BehaviorPagerAdapter extends androidx.fragment.app.o {
    public BehaviorPagerAdapter(i_2 fm) {
        // Passes 1 as the second constructor argument alongside the fragment manager.
        super(fm, 1);
    }
}
