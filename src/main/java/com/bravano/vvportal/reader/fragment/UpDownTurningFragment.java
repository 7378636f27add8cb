/*
 * Shows a page book as a vertical RecyclerView with one item per page, where the adapter position
 * is the page number minus 1. Page changes reach the shared ViewerState only through
 * listener.updateProgress. It is called when a scroll settles (using the first visible item) and
 * directly by the turning calls. Media, highlight and lock calls go to every holder laid out in
 * the list. Calls for one page look up its holder by position and skip pages not laid out.
 * onAttachContext must run before onCreateView, which reads the activity and state it stores.
 */
package com.bravano.vvportal.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.reader.callback.PageCallback;
import com.bravano.vvportal.reader.core.menu.MenuListener;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.viewer.pdf.turning.PageAdapter;
import com.bravano.vvportal.viewer.pdf.turning.PageViewHolder;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;

import java.util.HashSet;

/**
 * The pages of a page book as one vertical list that scrolls up and down. The viewer turns it to
 * pages and drives the media of the pages' links through it; the list tells the viewer (through
 * {@link #listener}) which page is on screen.
 */
public class UpDownTurningFragment extends BaseFragment {

    /** What the page list reports while it scrolls. */
    public interface TurningListener {
        void loadPage(int pageIndex);

        void showError(int bookType);

        void updateProgress(int pageIndex);

        void updateCursor(int pageIndex);

        void notifyPage(PageViewHolder holder);
    }

    /**
     * Set to a ListListener on attach; the scroll listener and the turning calls all report
     * through it, so it must be set before the view exists.
     */
    public TurningListener listener;

    private BookActivity activity;
    private ViewerState state;
    private PageCallback callback;
    private RecyclerView list;
    private LinearLayoutManager layoutManager;
    private PageAdapter adapter;
    /** 1 the list follows the pages, 2 it stays where the media put it (BookActivity.updatePageIndex). */
    private int pageIndexMode = 1;
    private boolean locked;

    public static UpDownTurningFragment newInstance() {
        return new UpDownTurningFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Throws ClassCastException if the host is not a BookActivity; its bookState is shared
        // with the activity.
        activity = (BookActivity) getActivity();
        state = activity.bookState;
        listener = new ListListener();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        // Vertical and not reversed, so position 0 (page 1) is at the top.
        layoutManager = new LinearLayoutManager(inflater.getContext(), RecyclerView.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        adapter = new PageAdapter(activity, state);
        // One item per page, so positions run from 0 to pageCount - 1.
        adapter.setItemCount(state.pageCount);
        list.setAdapter(adapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Reports only when scrolling settles, so a fling gives one page change instead of
                // one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = layoutManager.findFirstVisibleItemPosition();
                    if (first != RecyclerView.NO_POSITION) {
                        // The position is 0-based, so position 4 at the top is page 5; NO_POSITION
                        // (no items laid out) is skipped.
                        listener.updateProgress(first + 1);
                    }
                }
            }
        });
        // Opens with the saved page at the top; a currentPage of 0 or less gives position 0.
        layoutManager.scrollToPositionWithOffset(Math.max(0, state.currentPage - 1), 0);
        return list;
    }

    @Override
    public void onDestroyView() {
        // Runs before super, so the holders are released while the list's views still exist.
        finish();
        super.onDestroyView();
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public void setPageIndex(int mode) {
        pageIndexMode = mode;
    }

    // ---- turning ----

    public void jumpToPage(int pageIndex) {
        if (list == null || !hasPage(pageIndex)) return;
        // Puts the page's top at the list's top at once. The state is then updated here directly
        // rather than from the scroll listener.
        layoutManager.scrollToPositionWithOffset(pageIndex - 1, 0);
        listener.updateProgress(pageIndex);
    }

    public void showPage(int pageIndex) {
        jumpToPage(pageIndex);
    }

    public void turnToPage(int pageIndex) {
        if (list == null || !hasPage(pageIndex)) return;
        // A smooth scroll may not end with the page at the top. When it settles, the scroll
        // listener reports the first visible page, which can replace the page set here.
        list.smoothScrollToPosition(pageIndex - 1);
        listener.updateProgress(pageIndex);
    }

    /** A media link asks for its page (the media id is found there by the page's items). */
    public void jumpToMedia(int pageIndex, int mediaId) {
        jumpToPage(pageIndex);
    }

    /** The page's files arrived: the page is drawn again. */
    public void onPageTurn(int pageIndex) {
        PageViewHolder holder = holderAt(pageIndex);
        if (holder != null) holder.refreshPage();
    }

    public boolean hasPage(int pageIndex) {
        return pageIndex >= 1 && pageIndex <= state.pageCount;
    }

    public boolean hasNext() {
        // True while the last page is not even partly on screen.
        return list != null && layoutManager.findLastVisibleItemPosition() < state.pageCount - 1;
    }

    // ---- the pages ----

    private PageViewHolder holderAt(int pageIndex) {
        if (list == null) return null;
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pageIndex - 1);
        return holder instanceof PageViewHolder ? (PageViewHolder) holder : null;
    }

    /** The holders on screen. */
    private Iterable<PageViewHolder> visibleHolders() {
        java.util.List<PageViewHolder> holders = new java.util.ArrayList<>();
        if (list == null) return holders;
        // Takes the list's current children, including partly visible ones, and keeps only the
        // PageViewHolders.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            if (h instanceof PageViewHolder) holders.add((PageViewHolder) h);
        }
        return holders;
    }

    /** The pages on screen (for the media highlight). */
    public HashSet<Integer> getMediaPages() {
        // A set, so each on-screen page appears once.
        HashSet<Integer> pages = new HashSet<>();
        for (PageViewHolder h : visibleHolders()) {
            pages.add(h.pageIndex);
        }
        return pages;
    }

    public void onBookLocked() {
        // The lock is recorded, and only the holders on screen update their trial view now.
        locked = true;
        for (PageViewHolder h : visibleHolders()) {
            h.updateTrialView();
        }
    }

    public void refreshLayout() {
        if (adapter != null) {
            adapter.setItemCount(state.pageCount);
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshView() {
        refreshLayout();
    }

    public void refreshCurrent() {
        if (list == null) return;
        // Adding 1 turns the 0-based top position into a page number, which holderAt turns back
        // into a position.
        PageViewHolder holder = holderAt(layoutManager.findFirstVisibleItemPosition() + 1);
        if (holder != null) holder.refreshPage();
    }

    public void clearHighlight() {
        for (PageViewHolder h : visibleHolders()) {
            h.clearHighlight();
        }
    }

    public void showLink(int pageIndex, LinkInfo linkInfo, boolean turnPage) {
        if (turnPage) jumpToPage(pageIndex);
        PageViewHolder holder = holderAt(pageIndex);
        // The highlight needs the page's holder to be laid out; the jump first brings it to the
        // top when turnPage is true.
        if (holder != null) holder.updateLinkHighlight(linkInfo, true, null);
    }

    public void updateMediaState(LinkInfo linkInfo, boolean playing, HighlightStyle style) {
        // Every on-screen holder gets the link and the playing flag; nothing here limits the call
        // to the link's own page.
        for (PageViewHolder h : visibleHolders()) {
            h.updateLinkHighlight(linkInfo, playing, style);
        }
    }

    public PageItem findPageItem(LinkInfo linkInfo) {
        for (PageViewHolder h : visibleHolders()) {
            // The first holder in child order that knows the link wins.
            PageItem item = h.findItem(linkInfo);
            if (item != null) return item;
        }
        return null;
    }

    public void startMedia(LinkInfo linkInfo) {
        PageItem item = findPageItem(linkInfo);
        if (item != null) item.start();
    }

    public void stopMedia() {
        // Pauses, and resume below resumes, only the holders on screen.
        for (PageViewHolder h : visibleHolders()) {
            h.pauseItems();
        }
    }

    public void resume() {
        for (PageViewHolder h : visibleHolders()) {
            h.resumeItems();
        }
    }

    /** The viewer closes: every page lets go of its images and items. */
    public void finish() {
        // Nothing to release before the view is created.
        if (adapter != null) adapter.releaseHolders();
    }

    // ---- gestures ----

    public ViewerBookGestureDetectorView.ViewerGestureListener getGestureListener() {
        return new ViewerBookGestureDetectorView.ViewerGestureListener() {
            @Override
            public void onDown2(float x, float y) {
            }

            @Override
            public void onLongPress2(MotionEvent e) {
            }

            @Override
            public void onScroll2(float distanceX, float distanceY) {
                // Only the vertical distance is used, and the int cast drops the fraction (2.7 →
                // 2).
                if (list != null) list.scrollBy(0, (int) distanceY);
            }

            @Override
            public void onDoubleTap2(float x, float y) {
            }

            @Override
            public void onScaleBegin2(float focusX, float focusY) {
            }

            @Override
            public void onScale2(float scale, float focusX, float focusY) {
            }

            @Override
            public void onScaleEnded() {
            }

            @Override
            public void onCenterTap() {
                ((MenuListener.Callback) activity).showToolBar();
            }

            @Override
            public void onLeftTap() {
                // The 0-based top position equals the page before the top one: top page 5
                // (position 4) turns to page 4. On page 1 this asks for page 0, which turnToPage
                // rejects.
                turnToPage(layoutManager.findFirstVisibleItemPosition());
            }

            @Override
            public void onRightTap() {
                // Position + 1 is the top page, and + 2 is the next page: top page 5 → page 6.
                // Past the last page, hasPage stops the turn.
                turnToPage(layoutManager.findFirstVisibleItemPosition() + 2);
            }

            @Override
            public void onTouchUp() {
            }

            /** A tap on a page's link or trial button is the page's, not a turn. */
            @Override
            public boolean isInExcludedArea(float x, float y) {
                for (PageViewHolder h : visibleHolders()) {
                    // Any on-screen holder can claim the tap, and the loop stops at the first
                    // claim. For each holder, the trial button is checked before handleTouch.
                    if (h.hitTestTrialButton(x, y) || h.handleTouch(x, y)) return true;
                }
                return false;
            }

            @Override
            public boolean isInBlockedArea(float x, float y) {
                // The coordinates are ignored: while the menu is open, the whole screen is
                // blocked.
                return state.menuOpen;
            }
        };
    }

    /** Keeps the viewer's state on the page the list shows. */
    private class ListListener implements TurningListener {
        @Override
        public void loadPage(int pageIndex) {
            jumpToPage(pageIndex);
        }

        @Override
        public void showError(int bookType) {
            // Shows the activity's feature-unavailable message whatever the book type.
            activity.showFeatureUnavailable();
        }

        @Override
        public void updateProgress(int pageIndex) {
            // Mode 2, or a page outside 1..pageCount, leaves the state and the toolbar as they
            // were.
            if (pageIndexMode == 2 || !hasPage(pageIndex)) return;
            state.currentPage = pageIndex;
            state.firstPage = pageIndex;
            activity.onPageSelected(pageIndex);
        }

        @Override
        public void updateCursor(int pageIndex) {
            // Only lastPage changes; the current page and the toolbar stay as they are.
            state.lastPage = pageIndex;
        }

        /** A page left the screen: its media pauses. */
        @Override
        public void notifyPage(PageViewHolder holder) {
            // Pauses only this holder's items.
            holder.pauseItems();
        }
    }
}
