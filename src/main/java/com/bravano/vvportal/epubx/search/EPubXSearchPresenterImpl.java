/*
 * Binds itself to the given view on construction through attachView; its onShow and onHide hooks
 * do nothing.
 */
package com.bravano.vvportal.epubx.search;

public class EPubXSearchPresenterImpl implements EPubXSearchPresenter {

    private final EPubXSearchView mView;

    public EPubXSearchPresenterImpl(EPubXSearchView searchView) {
        mView = searchView;
        searchView.attachView(this);
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }
}
