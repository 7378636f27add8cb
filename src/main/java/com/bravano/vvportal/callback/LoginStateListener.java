/*
 * Implemented by pages that must redraw or drop queued work when the signed-in user changes.
 */
package com.bravano.vvportal.callback;

/**
 * Told when the user logged in or out.
 */
public interface LoginStateListener {

    void onLoginStateChanged(boolean signedIn, int loginFrom, boolean passport);

    /** The work still pending for the previous user (requests, delayed redraws) is dropped. */
    void cancelPendingTasks();
}
