package com.bravano.vvportal.epubx.search;

import com.bravano.vvportal.Presenter;

/**
 * View side of the contract, which receives its presenter through attachView.
 */
interface EPubXSearchView extends Presenter<EPubXSearchPresenter> {}
