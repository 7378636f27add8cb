/*
 * Shows a page book in a ViewPager whose positions are single pages or two-page spreads, with page
 * numbers counted from 1. The shared ViewerState decides the layout (spread mode, single cover,
 * page count, zoom, open menu), and PagerListener writes the shown page back into it. A settled
 * page change runs onPositionShown, which finds the attached page fragment for that position and
 * reports it through listener. Turning, media, highlight and gesture calls all act through the
 * page fragment at the current position and do nothing when none is attached. onAttachContext must
 * run before onCreateView, since the view reads the state it stores.
 */
package com.bravano.vvportal.reader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.reader.callback.PageCallback;
import com.bravano.vvportal.reader.core.menu.MenuListener;
import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.page.link.view.PageItem;
import com.bravano.vvportal.viewer.pdf.turning.BookPageFragment;
import com.bravano.vvportal.viewer.pdf.turning.TurningPagerAdapter;
import com.bravano.vvportal.viewer.pdf.turning.ViewerBookGestureDetectorView;

/**
 * The pages of a page book turned left and right, one page or one spread (two facing pages) at
 * a time. The viewer turns it to pages and drives the media of the pages' links through it.
 */
public class LeftRightTurningFragment extends BaseFragment {

    /** One position of the pager: the page fragment showing a page or spread. */
    public static class LeftRightItem {
        /**
         * Taken from the page fragment's own getPageIndex() when its position is shown, so for a
         * spread it is whichever page that fragment reports.
         */
        public final int pageIndex;
        public final BookPageFragment page;

        public LeftRightItem(int pageIndex, BookPageFragment page) {
            this.pageIndex = pageIndex;
            this.page = page;
        }
    }

    /** What the pager reports and is told. */
    public interface TurningListener {
        void updatePage(int pageIndex);

        void notifyItem(int pageIndex, LeftRightItem item);
    }

    /**
     * onPositionShown reports every shown page through this field, so whatever is assigned here
     * receives them; it is null until attach.
     */
    public TurningListener listener;

    private BookActivity activity;
    private ViewerState state;
    private PageCallback callback;
    private ViewPager pager;
    private TurningPagerAdapter adapter;
    /** 1 the pager follows the pages, 2 it stays where the media put it. */
    private int pageIndexMode = 1;

    public static LeftRightTurningFragment newInstance() {
        return new LeftRightTurningFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // Throws ClassCastException if the host is not a BookActivity; its bookState object is the
        // state this fragment reads and writes.
        activity = (BookActivity) getActivity();
        state = activity.bookState;
        listener = new PagerListener();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(inflater.getContext());
        // A view id lets the pager's fragment-backed adapter place its page fragments.
        pager.setId(View.generateViewId());
        // The page fragments live in this child manager, which is the one pageAt searches.
        adapter = new TurningPagerAdapter(getChildFragmentManager());
        adapter.setCount(positionCount());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPositionShown(position);
            }
        });
        // Opens without animation at the saved page; a currentPage of 0 or less counts as page 1,
        // so position 0. Example: spreads with a single cover, page 5 → position 2.
        pager.setCurrentItem(positionOf(Math.max(1, state.currentPage)), false);
        return pager;
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    /** The viewer's state changed (another layout); the pager is laid out for it. */
    public void setState(ViewerState state, boolean animate) {
        // Replaces the state taken at attach; every later position mapping and gesture check reads
        // the new one.
        this.state = state;
        refreshLayout();
    }

    /**
     * Only 2 is tested, in PagerListener.notifyItem; any other value lets shown pages update the
     * state.
     */
    public void setPageIndex(int mode) {
        pageIndexMode = mode;
    }

    // ---- positions ----

    private boolean isSpread() {
        return state.isSpreadMode;
    }

    /**
     * Example with 7 pages: single pages give 7 positions; a single cover gives 1 + 7/2 = 4 ({1},
     * {2,3}, {4,5}, {6,7}); no cover gives (7+1)/2 = 4 ({1,2}, {3,4}, {5,6}, {7}).
     */
    private int positionCount() {
        if (!isSpread()) return state.pageCount;
        // A single cover page comes first, then the spreads.
        return state.coverSinglePage ? 1 + state.pageCount / 2 : (state.pageCount + 1) / 2;
    }

    /** The pager position of a page (pages from 1). */
    private int positionOf(int pageIndex) {
        if (!isSpread()) return pageIndex - 1;
        // With a single cover, page 1 → 0, pages 2 and 3 → 1, pages 4 and 5 → 2, so both pages of
        // a spread share a position.
        if (state.coverSinglePage) return pageIndex <= 1 ? 0 : pageIndex / 2;
        // Without a cover, pages 1 and 2 → 0, and pages 3 and 4 → 1.
        return (pageIndex - 1) / 2;
    }

    private void onPositionShown(int position) {
        BookPageFragment page = pageAt(position);
        // If the fragment for the position is not attached yet, the method returns without a
        // report, and the state stays on the earlier page.
        if (page == null) return;
        listener.notifyItem(page.getPageIndex(), new LeftRightItem(page.getPageIndex(), page));
        page.onPageSelected();
    }

    /**
     * Checks the attached child fragments in order and returns the first BookPageFragment whose
     * page maps to this position. Returns null before this fragment is added, or when the pager
     * has not created that position's page.
     */
    private BookPageFragment pageAt(int position) {
        if (!isAdded()) return null;
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof BookPageFragment && positionOf(((BookPageFragment) f).getPageIndex()) == position) {
                return (BookPageFragment) f;
            }
        }
        return null;
    }

    private BookPageFragment currentPage() {
        return pager == null ? null : pageAt(pager.getCurrentItem());
    }

    // ---- turning ----

    public void setPage(int pageIndex) {
        // Page numbers outside 1..pageCount, and calls made before the view exists, are ignored.
        if (pager != null && hasPage(pageIndex)) {
            pager.setCurrentItem(positionOf(pageIndex), false);
        }
    }

    public void showPage(int pageIndex) {
        setPage(pageIndex);
    }

    public void turnToPage(int pageIndex) {
        if (pager != null && hasPage(pageIndex)) {
            // Same checks as setPage, but the pager slides to the page.
            pager.setCurrentItem(positionOf(pageIndex), true);
        }
    }

    public void jumpToMedia(int pageIndex, int mediaId) {
        // Shows the page without animation, the same as setPage.
        setPage(pageIndex);
    }

    /** The page's files arrived: it is drawn again. */
    public void refreshPage(int pageIndex) {
        // In a spread, either page number finds the same fragment through positionOf. Nothing
        // happens if that fragment is not attached.
        BookPageFragment page = pageAt(positionOf(pageIndex));
        if (page != null) page.refreshPageState();
    }

    public boolean hasPage(int pageIndex) {
        return pageIndex >= 1 && pageIndex <= state.pageCount;
    }

    public boolean hasNext() {
        // False before the view exists or at the last position; in spread mode it counts
        // positions, not pages.
        return pager != null && pager.getCurrentItem() < positionCount() - 1;
    }

    // ---- the pages ----

    public void onBookLocked() {
        BookPageFragment page = currentPage();
        if (page != null) page.refreshTrialView();
    }

    public void refreshLayout() {
        // There is no adapter before onCreateView, so nothing changes then.
        if (adapter == null) return;
        // The count is set before notifyDataSetChanged, so the pager sees the new number of
        // positions, e.g. after switching between single pages and spreads.
        adapter.setCount(positionCount());
        adapter.notifyDataSetChanged();
        BookPageFragment page = currentPage();
        if (page != null) page.restoreAttachmentLayout();
    }

    public void refreshView() {
        refreshLayout();
    }

    public void refreshCurrent() {
        BookPageFragment page = currentPage();
        if (page != null) page.refreshPageState();
    }

    public void clearHighlight() {
        BookPageFragment page = currentPage();
        if (page != null) page.clearLinkHighlight();
    }

    public void showLink(int pageIndex, LinkInfo linkInfo, boolean turnPage) {
        if (turnPage) setPage(pageIndex);
        // When turnPage is false, the link is highlighted only if its page's fragment is already
        // attached.
        BookPageFragment page = pageAt(positionOf(pageIndex));
        if (page != null) page.highlightLink(linkInfo, true, null);
    }

    public void updateMediaState(LinkInfo linkInfo, boolean playing, HighlightStyle style) {
        BookPageFragment page = currentPage();
        if (page == null) return;
        // Only the current page is touched. Playing highlights the link in the given style;
        // otherwise clearLinkHighlight runs, and it takes no link.
        if (playing) {
            page.highlightLink(linkInfo, false, style);
        } else {
            page.clearLinkHighlight();
        }
    }

    public PageItem findPageItem(LinkInfo linkInfo) {
        BookPageFragment page = currentPage();
        return page == null ? null : page.findPageItem(linkInfo);
    }

    public void startMedia(LinkInfo linkInfo) {
        PageItem item = findPageItem(linkInfo);
        // If findPageItem returns null (no current page, or no matching item), nothing starts.
        if (item != null) item.start();
    }

    public void resume() {
        BookPageFragment page = currentPage();
        if (page != null) page.resetPageItems();
    }

    /** The viewer closes: the current page's items stop. */
    public void finish() {
        BookPageFragment page = currentPage();
        if (page != null) page.clearPageItems();
    }

    // ---- gestures ----

    public ViewerBookGestureDetectorView.ViewerGestureListener getGestureListener() {
        return new ViewerBookGestureDetectorView.ViewerGestureListener() {
            @Override
            public void onDown2(float x, float y) {
                BookPageFragment page = currentPage();
                // A new touch clears the items' dragging flag before any scroll can set it.
                if (page != null) page.setItemsDraggingStatus(false);
            }

            @Override
            public void onLongPress2(MotionEvent e) {
            }

            @Override
            public void onScroll2(float distanceX, float distanceY) {
                BookPageFragment page = currentPage();
                // At scale 1 or below, the page is neither moved nor marked as dragging.
                if (page != null && state.scale > 1f) {
                    page.setItemsDraggingStatus(true);
                    page.scrollPage(distanceX, distanceY);
                }
            }

            @Override
            public void onDoubleTap2(float x, float y) {
            }

            @Override
            public void onScaleBegin2(float focusX, float focusY) {
            }

            @Override
            public void onScale2(float scale, float focusX, float focusY) {
                BookPageFragment page = currentPage();
                if (page != null) page.scalePage(scale, focusX, focusY);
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
                // ViewPager keeps the index within its range, so a left tap on the first position,
                // or a right tap on the last, stays put.
                if (pager != null) pager.setCurrentItem(pager.getCurrentItem() - 1, true);
            }

            @Override
            public void onRightTap() {
                if (pager != null) pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }

            @Override
            public void onTouchUp() {
                BookPageFragment page = currentPage();
                if (page != null) page.setItemsDraggingStatus(false);
            }

            /** A tap on a link or on the trial button is the page's, not a turn. */
            @Override
            public boolean isInExcludedArea(float x, float y) {
                BookPageFragment page = currentPage();
                // The trial button is checked first, and dispatchTouch is called only when it is
                // missed.
                return page != null && (page.isTrialButtonHit(x, y) || page.dispatchTouch(x, y));
            }

            @Override
            public boolean isInBlockedArea(float x, float y) {
                // The coordinates are ignored: while the menu is open, the whole screen is
                // blocked.
                return state.menuOpen;
            }
        };
    }

    /** Keeps the pager and the viewer's state together. */
    private class PagerListener implements TurningListener {
        @Override
        public void updatePage(int pageIndex) {
            setPage(pageIndex);
        }

        /** The page (or spread) shown now becomes the viewer's current page. */
        @Override
        public void notifyItem(int pageIndex, LeftRightItem item) {
            // Mode 2 leaves the state alone, so shown pages do not move the viewer's current page.
            if (pageIndexMode == 2) return;
            // Example: a spread reported as page 4 gives currentPage and firstPage 4 and
            // secondPage 5, while single pages give secondPage -1.
            state.currentPage = pageIndex;
            state.firstPage = pageIndex;
            // A spread shows the next page beside it (past the last page when there is none).
            state.secondPage = isSpread() ? pageIndex + 1 : -1;
            // The toolbar shows the new page number.
            activity.onPageSelected(pageIndex);
        }
    }
}
