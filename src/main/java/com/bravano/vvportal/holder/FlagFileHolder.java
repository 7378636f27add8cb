package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.FlagInfo;
import com.bravano.vvportal.multimedia.entity.MediaItem;

/**
 * Pairs a FlagInfo with a MediaItem; both are final.
 */
public class FlagFileHolder {
    public final FlagInfo flag;
    public final MediaItem file;

    public FlagFileHolder(FlagInfo flag, MediaItem file) {
        this.flag = flag;
        this.file = file;
    }
}
