/*
 * Sizes are resolved to pixels once, in the constructor, and getItemOffsets only picks among the
 * three stored values by the card's position.
 */
package com.bravano.vvportal.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a horizontal card slider: a start margin before the first card, a divider between cards and an
 * end margin after the last one. The sizes are dimension resources; 0 means none.
 */
public class BannerItemDecoration extends RecyclerView.ItemDecoration {
    private final int startSpace;
    private final int divider;
    private final int endSpace;

    public BannerItemDecoration(Context context, int startSpaceRes, int dividerRes, int endSpaceRes) {
        startSpace = size(context, startSpaceRes);
        divider = size(context, dividerRes);
        endSpace = size(context, endSpaceRes);
    }

    private static int size(Context context, int res) {
        // A resource id of 0 skips the lookup and means no space.
        return res == 0 ? 0 : context.getResources().getDimensionPixelSize(res);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Position 0 takes the start margin and every other card takes the divider on its left, so
        // dividers fall only between cards.
        outRect.left = position == 0 ? startSpace : divider;
        // Only the last card gets a right offset: with 5 items, position 4 gets endSpace.
        outRect.right = position == count - 1 ? endSpace : 0;
    }
}
