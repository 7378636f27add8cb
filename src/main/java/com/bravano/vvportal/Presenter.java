/*
 * Presenter contract tied to one PageView type, which it receives through attachView.
 */
package com.bravano.vvportal;

public interface Presenter<T extends PageView> {
    void attachView(T pageView);
}
