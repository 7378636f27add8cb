/*
 * Builds banner pages entirely in code: pageCount sizes a pager, grid lays out one page's slice of
 * a list in equal-width rows, and cell makes each entry's image-over-name view. What each item
 * shows and what a tap does come from a Binder supplied by the caller.
 */
package com.bravano.vvportal.pager;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.image.ImageHelper;

import java.util.List;

/**
 * Builds the pages of the channel banners in code: a page is a grid of equal cells, a cell a cover image with
 * its name under it. The banner pager adapters share it, each with its own items, sizes and click action.
 */
public final class PageCells {

    /** Binds one item into a cell: its image url, its name and what a tap does. */
    public interface Binder<T> {
        String imageUrl(T item);

        String title(T item);

        void onClick(T item, int index);
    }

    private PageCells() {
    }

    /** The number of pages for {@code count} items at {@code perPage} a page (at least one page per item run). */
    public static int pageCount(int count, int perPage) {
        if (count <= 0) {
            return 0;
        }
        // Rounds up: 7 items at 3 a page give (7 + 2) / 3 = 3 pages; a non-positive page size puts
        // everything on one page, and no items give no pages.
        return perPage <= 0 ? 1 : (count + perPage - 1) / perPage;
    }

    /**
     * The page of items {@code from .. from + perPage - 1} in rows of {@code columns}; the last row is filled with
     * blank cells so columns line up.
     */
    public static <T> LinearLayout grid(Context context, List<T> items, int from, int perPage, int columns,
                                        int imageHeight, Binder<T> binder) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        int cols = Math.max(1, columns);
        // The slice ends at the page size or at the list's end, whichever comes first.
        int end = Math.min(items.size(), from + Math.max(1, perPage));
        LinearLayout row = null;
        // After the real items run out, the loop keeps going only while the last row is short,
        // adding blanks. Example: 6 items, from 4, 4 a page, 3 columns gives end 6, cells 4 and 5,
        // one blank, then stops at a full row. If from is past the list, no row is made and the
        // page is empty.
        for (int i = from; i < end || (row != null && row.getChildCount() < cols); i++) {
            // The first pass always starts a row, so row is never null when a cell is added.
            if ((i - from) % cols == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            View cell = i < end ? cell(context, items.get(i), i, imageHeight, binder) : new View(context);
            // Zero width with weight 1 gives every cell, blank or not, an equal share of the row.
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        return page;
    }

    /** One cell: the item's image ({@code imageHeight} px high) and its name. */
    public static <T> View cell(Context context, T item, int index, int imageHeight, Binder<T> binder) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = context.getResources().getDimensionPixelSize(R.dimen.space_small);
        cell.setPadding(pad, pad, pad, pad);

        NetworkImageView image = new NetworkImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                imageHeight > 0 ? imageHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        String url = binder.imageUrl(item);
        // Without a url the image is left empty and no load is started.
        if (!TextUtils.isEmpty(url)) {
            ImageHelper.loadNetworkImage(image, url);
        }

        TextView name = new TextView(context);
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setText(binder.title(item));
        cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cell.setOnClickListener(v -> binder.onClick(item, index));
        return cell;
    }
}
