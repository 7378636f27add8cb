/*
 * Presenter side of the search contract, adding no members to PageView.
 */
package com.bravano.vvportal.epubx.search;

import com.bravano.vvportal.PageView;

interface EPubXSearchPresenter extends PageView {}
