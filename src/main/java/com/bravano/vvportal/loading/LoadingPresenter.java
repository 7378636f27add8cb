/*
 * Declares the operations the loading screen calls on its presenter to open a LoadResult, with
 * cache and auto-start flags, and to set auto-start.
 */
package com.bravano.vvportal.loading;

import com.bravano.vvportal.PageView;
import com.bravano.vvportal.data.book.open.model.LoadResult;

public interface LoadingPresenter extends PageView {
    void openBookAtPage(LoadResult loadResult, boolean fromCache, boolean autoStart);

    void openBook(LoadResult loadResult);

    void setAutoStart(boolean autoStart);
}
