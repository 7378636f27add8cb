/*
 * Holds one position, read back by getPosition. The MediaItem2 argument is accepted but not
 * stored.
 */
package com.bravano.vvportal.download.task;

import com.bravano.vvportal.multimedia.model.MediaItem2;

public class PositionHolder {
    private int position;

    public PositionHolder(MediaItem2 media, int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
