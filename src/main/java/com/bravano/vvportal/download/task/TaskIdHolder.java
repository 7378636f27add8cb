/*
 * Holds one task id, set in the constructor and read through getTaskId.
 */
package com.bravano.vvportal.download.task;

public class TaskIdHolder {
    private int taskId;

    public TaskIdHolder(int taskId) {
        this.taskId = taskId;
    }


    public int getTaskId() {
        return taskId;
    }

}
