/*
 * Wraps one CanvasserData state in a mutable public field.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.CanvasserData;

public class StateWrapper {
    public CanvasserData state;

    public StateWrapper(CanvasserData state) {
        this.state = state;
    }
}
