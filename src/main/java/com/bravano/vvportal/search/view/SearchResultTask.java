/*
 * Runs a keyword search over one book's search database on a background thread and delivers the
 * result items together with a chapter-id map to a listener on the main thread. The database file
 * is prepared first if it does not exist yet. The result is stored when the task finishes, so a
 * listener set afterwards still receives it. Failures are logged and produce an empty list and map
 * instead of an exception.
 */
package com.bravano.vvportal.search.view;

import android.os.AsyncTask;
import android.util.Pair;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model2.ChapterInfo;
import com.bravano.vvportal.model2.ImageLoader;
import com.bravano.vvportal.model2.search.SearchCursor;
import com.bravano.vvportal.model2.search.SearchDatabase;
import com.bravano.vvportal.model2.search.SearchRepository;
import com.bravano.vvportal.model2.search.SearchResultItem;
import com.bravano.vvportal.util.FilePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultTask extends AsyncTask<Object, Void, Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>>> {

    private final int bookId;
    private final int groupId;
    private final String keyword;
    private final int bookType;
    private final String scope;
    private final int pageSize;

    /**
     * Set in onPostExecute together with result; setListener checks it to deliver a result that
     * arrived before the listener did.
     */
    private boolean resultReady;
    private Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> result;

    private SearchResultListener listener;

    /**
     * The highlight colour and the item are not stored. The viewer searches the whole book (no
     * chapter scope) from groupId, the start page, to pageSize, the last page.
     */
    SearchResultTask(int bookId, int bookType, int groupId, int pageSize, String keyword, int highlightColor, SearchResultItem item) {
        this.pageSize = pageSize;
        this.bookId = bookId;
        this.keyword = keyword;
        this.bookType = bookType;
        this.scope = "";
        this.groupId = groupId;
    }

    @Override
    protected void onPostExecute(Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> result) {
        this.result = result;
        resultReady = true;
        notifyListener();
    }

    private void notifyListener() {
        // A null result is never passed on, so the listener only sees a completed pair.
        if (listener != null && result != null) {
            listener.onSearchResult(bookId, groupId, pageSize, keyword, result);
        }
    }

    /**
     * Calling this after completion delivers the stored result at once, and each further call
     * delivers it again.
     */
    public void setListener(SearchResultListener listener) {
        this.listener = listener;
        if (resultReady) {
            notifyListener();
        }
    }

    @Override
    protected Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> doInBackground(Object... params) {
        return searchInBackground();
    }

    private Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> searchInBackground() {
        // Checked before any file or database work, and again after reading chapters, so a
        // cancelled task stops early.
        if (isCancelled()) {
            return null;
        }

        List<SearchResultItem> items = null;
        Map<Integer, ChapterInfo> chapterInfoMap = null;

        try {
            File file = FilePaths.getSearchDbFile(bookId);
            // A missing file means the book's search data was never prepared, so the directory and
            // data are created before the database is opened.
            if (!file.exists()) {
                FilePaths.prepareBookDir(bookId);
                ImageLoader.prepareSearchData(bookId, bookType);
            }

            SearchDatabase searchDatabase = new SearchDatabase(file.getAbsolutePath());
            String sql = DemoTool.getSearchData(bookId, keyword);
            SearchCursor cursor = searchDatabase.query(sql);
            try {
                List<ChapterInfo> chapterInfoList = SearchRepository.getInstance().readChapters(cursor, scope, bookType);
                ImageLoader.applyGroup(chapterInfoList, groupId);

                // Returning here still runs the finally block, so the database is closed.
                if (isCancelled()) {
                    return null;
                }

                chapterInfoMap = new HashMap<>();
                // Keyed by chapter id; if two chapters share an id, HashMap.put keeps the later
                // one.
                for (ChapterInfo chapterInfo : chapterInfoList) {
                    chapterInfoMap.put(chapterInfo.id, chapterInfo);
                }
                items = ImageLoader.toResultItems(chapterInfoList, scope, pageSize);
            } finally {
                // Runs whether reading succeeds, throws or returns early.
                searchDatabase.close();
            }
        } catch (Exception e) {
            // Errors are only logged; the caller gets the empty fallbacks below instead.
            LogFiles.logError(e);
        }

        // Both parts are replaced with empty collections when the search failed, so the listener
        // never gets null inside the pair.
        if (items == null) {
            items = new ArrayList<>();
        }

        if (chapterInfoMap == null) {
            chapterInfoMap = new HashMap<>();
        }
        return new Pair<>(items, chapterInfoMap);
    }

    public interface SearchResultListener {
        void onSearchResult(int bookId, int sectionId, int bookType, String scope, Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> result);
    }
}
