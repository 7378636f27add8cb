/*
 * Immutable wrapper around one int code, set at construction.
 */
package com.bravano.vvportal.download.task;

public class TaskCode {
    public final int code;

    public TaskCode(int code) {
        this.code = code;
    }
}
