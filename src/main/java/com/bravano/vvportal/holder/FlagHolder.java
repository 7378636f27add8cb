/*
 * Carries one boolean flag in a mutable public field that callers can flip.
 */
package com.bravano.vvportal.holder;

public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
