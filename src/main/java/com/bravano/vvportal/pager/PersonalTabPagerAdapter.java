/*
 * Supplies the main tab fragments, whose set depends on isTeacher: teachers get Recommend,
 * BookShelf and Personal, while everyone else also gets Discover at index 1, shifting BookShelf
 * and Personal to 2 and 3. getCount returns 3 or 4 to match, so every valid position maps to a
 * case.
 */
package com.bravano.vvportal.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.BasePagerAdapter;
import com.bravano.vvportal.fragment.BookShelfFragment;
import com.bravano.vvportal.fragment.DiscoverFragment;
import com.bravano.vvportal.fragment.PersonalFragment;
import com.bravano.vvportal.fragment.RecommendFragment;

public class PersonalTabPagerAdapter extends BasePagerAdapter {
    private final boolean isTeacher;

    public PersonalTabPagerAdapter(FragmentManager fm, boolean isTeacher) {
        super(fm);
        this.isTeacher = isTeacher;
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position with no case, which getCount keeps the pager from asking
        // for.
        BaseFragment fragment = null;
        if (isTeacher) {
            switch (position) {
                case 0:
                    fragment = RecommendFragment.newInstance();
                    break;
                case 1:
                    fragment = BookShelfFragment.newInstance();
                    break;
                case 2:
                    fragment = PersonalFragment.newInstance();
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    fragment = RecommendFragment.newInstance();
                    break;
                case 1:
                    fragment = DiscoverFragment.newInstance();
                    break;
                case 2:
                    fragment = BookShelfFragment.newInstance();
                    break;
                case 3:
                    fragment = PersonalFragment.newInstance();
                    break;
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // These counts must stay in step with the cases above: 3 for the teacher branch, 4 for the
        // other.
        return isTeacher ? 3 : 4;
    }
}
