/*
 * Maps pager positions to reader pages. Each position below chapterCount becomes a chapter page,
 * and when the state has an end page, one extra position after them becomes that end page. For
 * example, with three chapters and an end page, getCount is 4: positions 0 to 2 show chapters 1 to
 * 3 and position 3 shows the end page.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BehaviorPagerAdapter;
import com.bravano.vvportal.epubx.activity.state.EPubXState;

/**
 * One page of the EPUB reader's pager per chapter (chapter n at item n-1), and one more for the
 * book's end page when it has one (a trial's end, TrailPageFragment).
 */
public class EPubXPagerAdapter extends BehaviorPagerAdapter {

    /**
     * hasEndPage is read on every call, so EPubXState.applyTrial must have settled it before the
     * pager asks for its count.
     */
    private final EPubXState state;
    private final int chapterCount;
    /** The chapters are drawn for the preview (switchDraw of the page). */
    private final boolean previewMode;

    public EPubXPagerAdapter(FragmentManager fm, EPubXState state, int chapterCount, boolean previewMode) {
        super(fm);
        this.state = state;
        this.chapterCount = chapterCount;
        this.previewMode = previewMode;
    }

    @Override
    public Fragment getItem(int position) {
        // The end page follows the last chapter the reader shows (the last trial chapter).
        if (state.hasEndPage && position == chapterCount) {
            return TrailPageFragment.newInstance(state);
        }
        // Chapters are numbered from 1, hence position + 1.
        return EPubXPageFragment.newInstance(state, previewMode, position + 1);
    }

    @Override
    public int getCount() {
        return state.hasEndPage ? chapterCount + 1 : chapterCount;
    }
}
