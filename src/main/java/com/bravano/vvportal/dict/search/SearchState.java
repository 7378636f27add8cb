/*
 * Mutable search settings shared through LiveData: normal mode, which starts true, and a position
 * that SearchTask passes to OneSearch as advType.
 */
package com.bravano.vvportal.dict.search;

public class SearchState {
    private boolean normal = true;
    private int position = 0;

    public SearchState() {
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public boolean isNormal() {
        return normal;
    }


}
