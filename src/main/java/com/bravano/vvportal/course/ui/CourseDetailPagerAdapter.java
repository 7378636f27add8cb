/*
 * Turns a list of ContentItem entries into pager pages, choosing the fragment type per item. Menu
 * items become CourseDetailMenuFragment pages, and only those with exams also get the resource
 * list. List and group items become intro pages of the list content, shown according to the item's
 * showIntro flag. Any other item becomes an intro page of its own content. Page titles come
 * straight from each item's title.
 */
package com.bravano.vvportal.course.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.BehaviorPagerAdapter;
import com.bravano.vvportal.classroom.ContentItem;
import com.bravano.vvportal.classroom.ListEntry;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailPagerAdapter extends BehaviorPagerAdapter {
    private final List<ContentItem> items;
    private final Book source;
    private final Course resource;
    private final ArrayList<MediaItem> resources;

    /**
     * items is stored as given; a null list makes getCount throw.
     */
    public CourseDetailPagerAdapter(FragmentManager fm, List<ContentItem> items, Book source, Course resource,
                                    ArrayList<MediaItem> resources) {
        super(fm);
        this.items = items;
        this.source = source;
        this.resource = resource;
        this.resources = resources;
    }

    @Override
    public Fragment getItem(int position) {
        ContentItem item = items.get(position);
        if (item.isMenu()) {
            if (item.hasExams()) {
                return CourseDetailMenuFragment.newInstanceWithExams(source, resource, item, resources);
            }
            return CourseDetailMenuFragment.newInstance(source, resource, item);
        }
        if (item.isList() || item.isGroup()) {
            // Every item reporting list or group must be a ListEntry, or this cast throws
            // ClassCastException.
            ListEntry entry = (ListEntry) item;
            return CourseDetailIntroFragment.newInstance(entry.getListContent(), item.showIntro);
        }
        // The fallback always shows the intro, whatever showIntro holds.
        return CourseDetailIntroFragment.newInstance(item.content, true);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ContentItem item = items.get(position);
        return item.title;
    }
}
