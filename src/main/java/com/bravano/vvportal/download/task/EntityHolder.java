package com.bravano.vvportal.download.task;

import com.bravano.vvportal.download.DownloadEntity;

/**
 * Mutable box around one DownloadEntity.
 */
public class EntityHolder {
    public DownloadEntity entity;

    public EntityHolder(DownloadEntity entity) {
        this.entity = entity;
    }
}
