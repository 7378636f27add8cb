/*
 * Runs the page-level steps of a search inside a page book, with static methods and no state of
 * their own. prepareSearchData makes sure a search database file exists. applyGroup trims the
 * found chapters' page ranges to the start page, and toResultItems expands the remaining ranges
 * into one hit per page. loadImage draws a full-page mark on a page that has hits. applyGroup
 * changes the list and its range objects in place, so it must run before toResultItems when a
 * start page applies. loadImage reads the hits from the viewer's data fragment and always answers
 * through the callback, with null when there is nothing to mark.
 */
package com.bravano.vvportal.model2;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Pair;
import android.widget.ImageView;

import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.model2.search.SearchResultItem;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.viewer.data.ViewerDataFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The in-book search of a page book: the search database of a book, the chapters the search
 * found turned into the hits shown in the search list, and the overlay that marks a page holding
 * hits of the viewer's last search.
 */
public class ImageLoader {

    /** Gets the overlay of a page; null when the page has no hits. */
    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * A book with no search database on the device gets an empty one, so the search runs and
     * finds nothing instead of failing on a missing file.
     */
    public static void prepareSearchData(int bookId, int bookType) {
        // openOrCreateDatabase creates the file when it is missing and only opens it otherwise.
        // Closing it at once leaves the file in place without keeping a handle.
        SQLiteDatabase.openOrCreateDatabase(FilePaths.getSearchDbFile(bookId), null).close();
    }

    /**
     * The search runs from the start page on: page ranges that end before it are dropped and a
     * range that crosses it starts there. Chapters left without a range are removed.
     */
    public static void applyGroup(List<ChapterInfo> chapters, int startPage) {
        Iterator<ChapterInfo> it = chapters.iterator();
        while (it.hasNext()) {
            ChapterInfo chapter = it.next();
            // A chapter with no range list can never give a hit, so it is dropped here as well.
            if (chapter.chapters == null) {
                it.remove();
                continue;
            }
            Iterator<ChapterInfo.PageRange> ranges = chapter.chapters.iterator();
            while (ranges.hasNext()) {
                ChapterInfo.PageRange range = ranges.next();
                // Example with startPage 10: range 3–8 is removed, 8–14 becomes 10–14, and 12–20
                // stays as it is.
                if (range.end < startPage) {
                    ranges.remove();
                } else if (range.start < startPage) {
                    range.start = startPage;
                }
            }
            // Checked after trimming, so a chapter whose ranges all ended before the start page
            // disappears.
            if (chapter.chapters.isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * One hit for each page of the chapters' ranges up to the last page, in chapter order; the
     * text shown is the chapter's title. A chapter outside the scope (a path prefix; empty for the
     * whole book) gives none.
     */
    public static List<SearchResultItem> toResultItems(List<ChapterInfo> chapters, String scope, int lastPage) {
        List<SearchResultItem> items = new ArrayList<>();
        for (ChapterInfo chapter : chapters) {
            // A null or empty scope matches every chapter; otherwise, a chapter without a path
            // never matches.
            if (scope != null && !scope.isEmpty() && (chapter.path == null || !chapter.path.startsWith(scope))) {
                continue;
            }
            if (chapter.chapters == null) continue;
            for (ChapterInfo.PageRange range : chapter.chapters) {
                // Both the range end and lastPage bound the loop. Example: range 5–9 with lastPage
                // 7 gives pages 5, 6 and 7. A range whose start lies after its end gives nothing.
                for (int page = range.start; page <= range.end && page <= lastPage; page++) {
                    SearchResultItem item = new SearchResultItem();
                    item.pageNo = page;
                    // Every page of a chapter gets the same text, so the hits of one chapter
                    // differ only by page number.
                    item.text = chapter.title;
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * The overlay of a page (half a spread wide when isRight): page-sized and tinted when the
     * viewer's last search has hits on it, null otherwise.
     */
    public static void loadImage(ImageView imageView, int page, boolean isRight, ViewerDataFragment data,
                                 ViewerState state, Callback callback) {
        Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> result = data != null ? data.getSearchResult() : null;
        // The cast drops any fraction. Example: the right half of a page 1001 wide is 500 wide.
        int width = (int) (isRight ? state.pageWidth / 2 : state.pageWidth);
        int height = (int) state.pageHeight;
        // Each missing piece gives a null overlay instead of an exception: no data fragment, no
        // search result, a zero or negative size, or no hit on this page.
        if (result == null || result.first == null || width <= 0 || height <= 0 || !hasHit(result.first, page)) {
            callback.onLoaded(null);
            return;
        }
        // The overlay starts blank. The single mark passed in covers the whole page and is keyed
        // by the page number.
        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        RectF pageRect = new RectF(0, 0, width, height);
        HashMap<Integer, RectF> marks = new HashMap<>();
        marks.put(page, pageRect);
        callback.onLoaded(BookManager.getInstance().drawHighlights(overlay, pageRect, marks, null));
    }

    /**
     * Linear scan over all hits of the last search; the first match ends it.
     */
    private static boolean hasHit(List<SearchResultItem> items, int page) {
        for (SearchResultItem item : items) {
            if (item.pageNo == page) return true;
        }
        return false;
    }
}
