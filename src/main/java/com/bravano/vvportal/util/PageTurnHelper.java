/*
 * Everything here is index arithmetic except splitPages, which reads the book's highlights from
 * the course database. Callers pass 1-based page numbers, except calcPageIndexes, which takes a
 * zero-based pager position. In the returned arrays, -1 marks an empty second slot. canFlip builds
 * on getTargetPage, and pagesForTarget uses spreadStart to move any page to the first page of its
 * spread.
 */
package com.bravano.vvportal.util;

import android.graphics.Point;

import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.model.Book;

import java.util.ArrayList;

/**
 * Page arithmetic of the page viewer: which pages a spread shows, whether and where a swipe
 * turns, and what a changed page means for note sync.
 * <p>
 * Pages are numbered from 1, as the page files and the reading record number them. Spreads: in
 * double-page mode pages go in pairs; with a single cover the first spread is page 1 alone and
 * the pairs start at 2 (2-3, 4-5 ...), otherwise at 1 (1-2, 3-4 ...).
 */
public class PageTurnHelper {

    /** Layout mode of two pages side by side. */
    private static final int LAYOUT_DOUBLE = 2;

    private static int spreadStart(boolean coverSingle, int page) {
        if (coverSingle) {
            // With a single cover, page 1 stands alone and even pages open a spread, so 5 maps to
            // 4 and 4 stays 4. Zero or below maps to 1.
            return page <= 1 ? 1 : (page % 2 == 0 ? page : page - 1);
        }
        // Without a single cover, odd pages open a spread: 4 maps to 3 and 3 stays 3.
        return page % 2 == 1 ? page : page - 1;
    }

    /** Pages shown at pager position: one page, or the spread (its second page may be past the end). */
    public static int[] calcPageIndexes(boolean doublePage, boolean coverSingle, int pageCount, int position) {
        if (!doublePage) {
            // In single-page mode, pager position 0 is page 1.
            return new int[]{position + 1};
        }
        // With a single cover, position 0 is page 1 and position 3 is page 6 (spread 6-7). Without
        // it, position 3 is page 7 (spread 7-8).
        int first = coverSingle ? (position == 0 ? 1 : position * 2) : position * 2 + 1;
        int second = (coverSingle && position == 0) ? -1 : first + 1;
        // With 7 pages and no single cover, position 3 gives 7 and 8. Page 8 is cleared to -1, so
        // page 7 shows alone.
        if (second > pageCount) {
            second = -1;
        }
        return new int[]{first, second};
    }

    /** The spread holding the target page: its first and second page (-1 when single). */
    public static int[] pagesForTarget(boolean upDown, boolean coverSingle, int layoutMode, int currentPage, int target) {
        if (upDown || layoutMode != LAYOUT_DOUBLE) {
            // Up-down scrolling or a single-page layout shows just the target.
            return new int[]{target, -1};
        }
        int first = spreadStart(coverSingle, target);
        // With a single cover, target 5 gives the spread 4 and 5, and target 1 gives page 1 with
        // no partner.
        int second = (coverSingle && first == 1) ? -1 : first + 1;
        return new int[]{first, second};
    }

    /** Whether the page shown now (firstPage / secondPage) is pageIndex. */
    public static boolean containsPage(boolean upDown, boolean coverSingle, int firstPage, int secondPage, int pageIndex) {
        // In up-down mode only firstPage counts and secondPage is ignored.
        return pageIndex == firstPage || (!upDown && pageIndex == secondPage);
    }

    /** A link to another page turns there, except while the viewer restores its state. */
    public static boolean shouldTurn(int currentPage, int targetPage, boolean restoring) {
        // A negative target means no page, and a target equal to the current page is not a turn.
        return !restoring && targetPage >= 0 && targetPage != currentPage;
    }

    private static int step(boolean doublePage, boolean landscape) {
        // A swipe moves two pages only when double pages are shown in landscape.
        return doublePage && landscape ? 2 : 1;
    }

    public static int getTargetPage(boolean forward, boolean doublePage, boolean landscape, int currentPage) {
        int step = step(doublePage, landscape);
        // Going back never drops below page 1: from page 2 with a step of 2 the target is 1, not
        // 0. Going forward has no cap here, because canFlip checks the last page.
        return forward ? currentPage + step : Math.max(1, currentPage - step);
    }

    /**
     * Whether a swipe may turn: not before the first page, not past the last, and for a trial
     * book not past its trial pages.
     */
    public static boolean canFlip(boolean forward, boolean doublePage, boolean landscape, Book book, int pageCount, int currentPage) {
        if (!forward) {
            // Going back is allowed from any page after the first, whatever the step.
            return currentPage > 1;
        }
        int target = getTargetPage(true, doublePage, landscape, currentPage);
        // With 10 pages in double landscape, a forward turn from page 8 targets 10 and is allowed,
        // while one from page 9 targets 11 and is refused.
        if (target > pageCount) {
            return false;
        }
        // The trial limit applies only to a trial book whose trialCount is positive. With
        // trialCount 5, a turn to page 5 is allowed and a turn to page 6 is refused.
        return !(book != null && book.isTrial() && book.trialCount > 0 && target > book.trialCount);
    }

    /** Bookmarks belong to the pages of a full (not trial) book. */
    public static boolean isPageAvailable(int pageCount, int pageIndex, boolean isTrial) {
        // Every page of a trial book gives false, and so does any page outside 1 to pageCount.
        return !isTrial && pageIndex >= 1 && pageIndex <= pageCount;
    }

    /** Whether the saved place (page, offset in px down the page) lies within one screen height. */
    public static boolean getPageSize(int pageIndex, float pageOffset, Point screen) {
        // Page 0 passes here, unlike the 1-based range in isPageAvailable. screen must not be
        // null.
        return pageIndex >= 0 && pageOffset <= screen.y;
    }

    /**
     * What the change of one page means for note sync, as four lists: pages whose highlights
     * to add, pages whose highlights were removed (to update), pages bookmarked (to add), pages
     * un-bookmarked (to update). showBookmark tells whether the page is bookmarked now.
     */
    public static ArrayList<ArrayList<Integer>> splitPages(int bookId, int bookType, boolean showBookmark, int pageId) {
        ArrayList<Integer> addHighlights = new ArrayList<>();
        ArrayList<Integer> updateHighlights = new ArrayList<>();
        ArrayList<Integer> addBookmarks = new ArrayList<>();
        ArrayList<Integer> updateBookmarks = new ArrayList<>();
        // A negative pageId means no page changed: all four lists come back empty and the database
        // is never opened.
        if (pageId >= 0) {
            boolean highlighted;
            // The database is closed in the finally block, so a failing query still releases it.
            DbConnection connection = CourseDatabase.getInstance().openDatabase();
            try {
                // A page still found in the first part of the highlights result goes to the add
                // list; otherwise it goes to the update list.
                highlighted = BookDatabaseManager.getInstance().getHighlights(connection, bookId).first.contains(pageId);
            } finally {
                CourseDatabase.getInstance().closeDatabase();
            }
            (highlighted ? addHighlights : updateHighlights).add(pageId);
            (showBookmark ? addBookmarks : updateBookmarks).add(pageId);
        }
        // Each page lands in exactly one highlight list and one bookmark list, in fixed order. For
        // highlighted page 12 with showBookmark false, the result is [[12], [], [], [12]].
        ArrayList<ArrayList<Integer>> lists = new ArrayList<>();
        lists.add(addHighlights);
        lists.add(updateHighlights);
        lists.add(addBookmarks);
        lists.add(updateBookmarks);
        return lists;
    }
}
