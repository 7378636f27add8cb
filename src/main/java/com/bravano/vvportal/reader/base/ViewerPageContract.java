/*
 * Lists the calls the left-right page view makes on each page or spread through PageCallback.
 * These cover search images, bookmarks, trial masking, the page's link items and their highlights,
 * zoom and scroll, touch dispatch and notes. The view drives its pages only through this
 * interface, so each page implementation must give every method a meaning, even if it does
 * nothing.
 */
package com.bravano.vvportal.reader.base;

import android.widget.RelativeLayout;

import com.bravano.vvportal.reader.page.link.model.HighlightStyle;
import com.bravano.vvportal.reader.page.link.model.LinkInfo;
import com.bravano.vvportal.reader.page.link.model.PageLinks;
import com.bravano.vvportal.reader.page.link.view.PageItem;

/**
 * What the left-right page view asks of each of its pages (a page or a spread of a page book).
 */
public interface ViewerPageContract {

    /** Implemented by a page of the left-right view. */
    interface PageCallback {
        void loadSearchImages();

        void hideSearchImages();

        void refreshPageState();

        void refreshTrialView();

        void setBookmarkVisible(int page, boolean isVisible);

        void pauseItems();

        boolean isTrialButtonHit(float rawX, float rawY);

        RelativeLayout getAttachmentLayout();

        void restoreAttachmentLayout();

        void scrollItems(int left, int top);

        void setItemsDraggingStatus(boolean isDragging);

        boolean dispatchTouch(float x, float y);

        void highlightLink(LinkInfo linkInfo, boolean animated, HighlightStyle style);

        void pauseOtherItems(LinkInfo linkInfo);

        PageItem findPageItem(LinkInfo linkInfo);

        void scalePage(float scale, float scrollX, float scrollY);

        void scrollPage(float left, float top);

        void animateScroll(int lastX, int nextX);

        void onPageSelected();

        void loadPageItems(PageLinks pageLinks, PageLinks nextPageLinks, PageItem reusedItem);

        void clearPageItems();

        void resetPageItems();

        void clearLinkHighlight();

        void syncNotes();
    }
}
