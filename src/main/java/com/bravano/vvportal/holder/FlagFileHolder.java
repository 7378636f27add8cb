package com.bravano.vvportal.holder;

import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.multimedia.model.MediaItem;

/**
 * Pairs a BookDetailData with a MediaItem; both are final.
 */
public class FlagFileHolder {
    public final BookDetailData flag;
    public final MediaItem file;

    public FlagFileHolder(BookDetailData flag, MediaItem file) {
        this.flag = flag;
        this.file = file;
    }
}
