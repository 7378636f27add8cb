/*
 * Supplies a pager with exactly two pages. Position 0 gets a new AudioPageFragment and any other
 * position gets a new MultimediaVideoFragment.
 */
package com.bravano.vvportal.multimedia;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BasePagerAdapter;
import com.bravano.vvportal.multimedia.audio.AudioPageFragment;
import com.bravano.vvportal.multimedia.video.MultimediaVideoFragment;

public class MultimediaPagerAdapter extends BasePagerAdapter {
    public MultimediaPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Creates a fresh fragment on each call; anything above 0 falls to the video page.
        return position == 0 ? AudioPageFragment.newInstance() : MultimediaVideoFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
