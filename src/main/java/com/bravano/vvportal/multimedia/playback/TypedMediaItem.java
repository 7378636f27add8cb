/*
 * Pairs a MediaItem2 with an int kind. isTypeOne and isTypeTwo test kind against 1 and 2, and any
 * other kind answers false to both.
 */
package com.bravano.vvportal.multimedia.playback;

import com.bravano.vvportal.multimedia.model.MediaItem2;

public class TypedMediaItem {
    public int kind;
    public MediaItem2 media;

    public TypedMediaItem(int kind, MediaItem2 mediaItem) {
        this.kind = kind;
        this.media = mediaItem;
    }

    public boolean isTypeOne() {
        return kind == 1;
    }

    public boolean isTypeTwo() {
        return kind == 2;
    }
}
