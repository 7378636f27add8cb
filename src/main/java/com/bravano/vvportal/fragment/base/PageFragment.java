package com.bravano.vvportal.fragment.base;

import com.bravano.vvportal.BaseFragment;

/**
 * A page of a main screen's pager (store home, discover, book set). The main screen lets the pager swipe away
 * from a page only while the page has no page of its own pushed over it.
 */
public abstract class PageFragment extends BaseFragment {
}
