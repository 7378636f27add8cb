package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.FlagInfo;

/**
 * Wraps one FlagInfo behind a final field.
 */
public class FlagWrapper {
    public final FlagInfo flag;

    public FlagWrapper(FlagInfo flag) {
        this.flag = flag;
    }
}
