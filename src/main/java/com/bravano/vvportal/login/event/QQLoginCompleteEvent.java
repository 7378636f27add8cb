/*
 * The answer is held as a plain Object, so a receiver casts it to the type it expects.
 */
package com.bravano.vvportal.login.event;

/**
 * Posted when the QQ SDK reports a completed login; response is the SDK's raw answer.
 */
public class QQLoginCompleteEvent {
    public Object response;

    public QQLoginCompleteEvent(Object response) {
        this.response = response;
    }
}
