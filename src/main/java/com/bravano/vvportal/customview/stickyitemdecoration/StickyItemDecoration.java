/*
 * Runs on every list frame and decides whether a header is pinned, which group it shows and how
 * far up it is pushed. It walks back through adapter positions to the nearest header and passes
 * that position to StickyHeadContainer. It then scans the visible children for the next header to
 * get a push-up offset, which goes to onStickyShow. Every case with nothing to pin goes to
 * onStickyHide instead.
 */
package com.bravano.vvportal.customview.stickyitemdecoration;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pins the header of the group at the top of a list: on every draw it finds the last header row at or above the
 * first visible row, has the {@link StickyHeadContainer} show that group, and pushes the pinned header up as the
 * next group's header reaches it. Before the first header scrolls under the top, the pinned header is hidden.
 */
public class StickyItemDecoration extends RecyclerView.ItemDecoration {
    private final StickyHeadContainer container;
    private final int headerType;
    private StickyItemListener listener;

    public StickyItemDecoration(StickyHeadContainer container, int headerType) {
        this.container = container;
        this.headerType = headerType;
    }

    public void setListener(StickyItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || parent.getChildCount() == 0) {
            hide();
            return;
        }
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        if (firstPosition == RecyclerView.NO_POSITION) {
            // A top child with no adapter position leaves the pinned header as it was for this
            // frame.
            return;
        }
        int stickyPosition = -1;
        // Headers at 0 and 5 with row 7 on top give 5. With no header above, the scan runs to 0
        // and leaves -1.
        for (int i = firstPosition; i >= 0; i--) {
            if (adapter.getItemViewType(i) == headerType) {
                stickyPosition = i;
                break;
            }
        }
        // The first visible row is itself a header still fully in place: the list shows it, nothing is pinned.
        if (stickyPosition < 0 || (stickyPosition == firstPosition && first.getTop() >= parent.getPaddingTop())) {
            hide();
            return;
        }
        container.onDataChange(stickyPosition);

        // The next header on screen pushes the pinned one up once it reaches the pinned header's bottom.
        int offset = 0;
        int pinnedHeight = container.getChildHeight();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && adapter.getItemViewType(position) == headerType) {
                // Only the first header after the top child counts. With a 48px pinned header and
                // the next header 30px below the padding edge, the offset is 30 - 48 = -18.
                int top = child.getTop() - parent.getPaddingTop();
                if (top < pinnedHeight) {
                    offset = top - pinnedHeight;
                }
                break;
            }
        }
        if (listener != null) {
            listener.onStickyShow(offset);
        }
    }

    private void hide() {
        if (listener != null) {
            listener.onStickyHide();
        }
    }
}
