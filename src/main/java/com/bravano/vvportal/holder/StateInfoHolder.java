/*
 * Bundles a ready flag, a CanvasserData state and a Book in final fields, all fixed at
 * construction.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.CanvasserData;

public class StateInfoHolder {
    public final boolean ready;
    public final CanvasserData state;
    public final Book info;

    public StateInfoHolder(boolean ready, CanvasserData state, Book info) {
        this.ready = ready;
        this.state = state;
        this.info = info;
    }
}
