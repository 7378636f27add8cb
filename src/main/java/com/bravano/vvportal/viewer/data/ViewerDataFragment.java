/*
 * Holds a viewer's data task, search task, subtitle parse and load tasks, and its last search
 * result across activity re-creation. The activity stores each one through a setter after starting
 * it and reads it back through the getter after a configuration change. Every getter returns null
 * until its setter has run. The fragment never starts, cancels or watches the tasks; its setters
 * only replace references, and the previous one is not touched.
 */
package com.bravano.vvportal.viewer.data;

import android.os.Bundle;
import android.util.Pair;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.model2.ChapterInfo;
import com.bravano.vvportal.model2.search.SearchResultItem;
import com.bravano.vvportal.search.view.SearchResultTask;
import com.bravano.vvportal.subtitle.SubtitleParseTask;
import com.bravano.vvportal.sync.subtitle.SubtitleLoadTask;
import com.bravano.vvportal.viewerdata.task.ViewerDataTask;

import java.util.List;
import java.util.Map;

/**
 * A viewer's headless fragment that keeps its running tasks and the last search result. It is
 * retained, so the tasks and the result outlive a re-created activity.
 */
public class ViewerDataFragment extends Fragment {
    private ViewerDataTask dataTask;
    private SearchResultTask searchTask;
    /**
     * Pairs the search hits with the chapters they point into, keyed by Integer.
     */
    private Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> searchResult;
    private SubtitleParseTask subtitleParseTask;
    private SubtitleLoadTask subtitleLoadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining is set in onCreate, before any configuration change, so this instance and its
        // references survive instead of being replaced by a new, empty fragment.
        setRetainInstance(true);
    }

    public ViewerDataTask getDataTask() {
        return dataTask;
    }

    public void setDataTask(ViewerDataTask dataTask) {
        this.dataTask = dataTask;
    }

    public SearchResultTask getSearchTask() {
        return searchTask;
    }

    public void setSearchTask(SearchResultTask searchTask) {
        this.searchTask = searchTask;
    }

    public Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(Pair<List<SearchResultItem>, Map<Integer, ChapterInfo>> searchResult) {
        this.searchResult = searchResult;
    }

    public void clearSearchResult() {
        // After this call, getSearchResult returns null until a new result is set.
        searchResult = null;
    }

    public SubtitleParseTask getSubtitleParseTask() {
        return subtitleParseTask;
    }

    public void setSubtitleParseTask(SubtitleParseTask subtitleParseTask) {
        this.subtitleParseTask = subtitleParseTask;
    }

    public SubtitleLoadTask getSubtitleLoadTask() {
        return subtitleLoadTask;
    }

    public void setSubtitleLoadTask(SubtitleLoadTask subtitleLoadTask) {
        this.subtitleLoadTask = subtitleLoadTask;
    }
}
