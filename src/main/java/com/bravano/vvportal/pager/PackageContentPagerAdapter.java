/*
 * Pages a flat book list into a ViewPager without fragments: each page inflates a layout holding a
 * RecyclerView grid, and instantiateItem fills that grid with one page's books. getCount and
 * instantiateItem share the items list and pageSize, while pageModel, set through setModel, goes
 * to every PackageContentAdapter built after it is set. Because getItemPosition answers
 * POSITION_NONE, setModel followed by notifyDataSetChanged makes the pager throw away and rebuild
 * its pages.
 */
package com.bravano.vvportal.pager;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.recyclerview.adapter.PackageContentAdapter;
import com.bravano.vvportal.util.ListUtils;

import java.util.ArrayList;

public class PackageContentPagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private final Activity activity;

    /**
     * Holds the caller's list itself when one is given, so setModel clears and refills that same
     * list.
     */
    private final ArrayList<Book> items;
    private final float itemWidth, itemHeight;
    private final BookActionListener2 listener;

    private ChapterInfo pageModel;
    private final int columnCount;
    /**
     * Books per page; it divides in getCount, so it must not be zero.
     */
    private final int pageSize;

    public PackageContentPagerAdapter(Activity activity, int pageSize, int columnCount,
                                      ArrayList<Book> items, float itemWidth, float itemHeight, BookActionListener2 listener) {
        super();
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.columnCount = columnCount;
        this.pageSize = pageSize;
        this.listener = listener;
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    private void bindItems(View view, ArrayList<Book> list) {
        RecyclerView rvPackageContent = view.findViewById(R.id.rv_package_content);
        // The grid uses columnCount columns and is built with the application context rather than
        // the activity.
        GridLayoutManager glm = new GridLayoutManager(BaseApplication.instance, columnCount);
        // pageModel is read here at bind time, so it is null for pages built before setModel is
        // first called.
        PackageContentAdapter adapter = new PackageContentAdapter(activity, list, itemWidth, itemHeight, pageModel, listener);

        rvPackageContent.setHasFixedSize(true);
        rvPackageContent.setLayoutManager(glm);
        rvPackageContent.setAdapter(adapter);
        // The grid is kept out of focus handling.
        rvPackageContent.setFocusable(false);
    }

    public void setModel(ChapterInfo cptModel) {
        items.clear();

        pageModel = cptModel;

        // cptModel must be non-null; a null or empty book list just leaves the adapter empty.
        if (cptModel.books != null && !cptModel.books.isEmpty()) {
            items.addAll(cptModel.books);
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the root view that instantiateItem returned, so removing it undoes that
        // addView.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        int  size = items.size();

        int leftCount = size % pageSize;
        int pageCount = size / pageSize;

        // Rounds up: 10 books with a pageSize of 4 give 2 full pages and a remainder of 2, so 3
        // pages; no books give 0.
        return leftCount == 0 ? pageCount : pageCount + 1;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = inflater.inflate(R.layout.layout_package_content_page, container, false);

        // The books for this page come from ListUtils given the position, pageSize and the full
        // list.
        ArrayList<Book> brs = ListUtils.getPageItems(position, pageSize, items);

        bindItems(rootView, brs);

        container.addView(rootView);

        // The root view doubles as the page key, which isViewFromObject and destroyItem depend on.
        return rootView;
    };

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
