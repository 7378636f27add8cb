/*
 * Gives a pager one page per playable item of a MediaItem. A single resource is the only page;
 * otherwise each child gets a page. Every page is a CourseSelectPageFragment sharing the same Book
 * and SelectListener.
 */
package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BehaviorPagerAdapter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.playlist.PlaylistItem;

import java.util.ArrayList;

public class CourseSelectPagerAdapter extends BehaviorPagerAdapter {
    private final CourseSelectPageFragment.SelectListener listener;
    private final Book source;
    private ArrayList<PlaylistItem> items;

    public CourseSelectPagerAdapter(FragmentManager fm, MediaItem resource, Book source, CourseSelectPageFragment.SelectListener listener) {
        super(fm);
        this.listener = listener;
        this.source = source;
        this.items = new ArrayList<>();
        // Children are copied into a new list, so later changes to the resource's own list do not
        // change the page count.
        if (resource.isSingle()) {
            items.add(resource);
        } else {
            items.addAll(resource.children);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The item is cast back to MediaItem, so every child must be a MediaItem. The listener is
        // set on each new fragment after it is created.
        CourseSelectPageFragment frag = CourseSelectPageFragment.newInstance(position, (MediaItem) items.get(position), source);
        frag.setListener(listener);
        return frag;
    }

    /**
     * Returns the item behind a page, using the same index range as getItem.
     */
    public PlaylistItem getResourceAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
