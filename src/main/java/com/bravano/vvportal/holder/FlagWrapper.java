package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.BookDetailData;

/**
 * Wraps one BookDetailData behind a final field.
 */
public class FlagWrapper {
    public final BookDetailData flag;

    public FlagWrapper(BookDetailData flag) {
        this.flag = flag;
    }
}
