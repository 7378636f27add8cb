/*
 * Load outcome holder: the empty constructor means no data yet; the other sets hasData and records
 * whether data came from cache.
 */
package com.bravano.vvportal.loading.state;

import com.bravano.vvportal.data.book.open.model.LoadResult;

public class LoadState {
    public boolean hasData = false;
    public LoadResult data;
    public boolean fromCache;

    public LoadState() {
    }

    public LoadState(LoadResult data, boolean fromCache) {
        hasData = true;
        this.data = data;
        this.fromCache = fromCache;
    }
}
