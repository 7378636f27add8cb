/*
 * Pairs a CanvasserData state with a Book in mutable fields that can be reassigned after
 * construction.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.CanvasserData;

public class StateInfoPairHolder {
    public CanvasserData state;
    public Book info;

    public StateInfoPairHolder(CanvasserData state, Book info) {
        this.state = state;
        this.info = info;
    }
}
