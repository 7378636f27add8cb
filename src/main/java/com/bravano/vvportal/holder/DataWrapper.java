/*
 * Wraps one TaskParams value in a mutable public field, set at construction.
 */
package com.bravano.vvportal.holder;

import com.bravano.vvportal.download.task.TaskParams;

public class DataWrapper {
    public TaskParams data;

    public DataWrapper(TaskParams data) {
        this.data = data;
    }
}
