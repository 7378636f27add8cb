/*
 * Holds one ChapterInfo in a final field, set once at construction.
 */
package com.bravano.vvportal.holder.batch;

import com.bravano.vvportal.model.ChapterInfo;

public class StateBatchHolder {
    public final ChapterInfo state;

    public StateBatchHolder(ChapterInfo state) {
        this.state = state;
    }
}
