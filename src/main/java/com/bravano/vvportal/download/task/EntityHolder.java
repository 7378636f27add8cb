package com.bravano.vvportal.download.task;

import com.bravano.vvportal.model.ClassroomInfo;

/**
 * Mutable box around one ClassroomInfo (a classroom read from the server).
 */
public class EntityHolder {
    public ClassroomInfo entity;

    public EntityHolder(ClassroomInfo entity) {
        this.entity = entity;
    }
}
