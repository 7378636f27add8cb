/*
 * Holds the search LiveData and settings for a screen and starts a new SearchTask for each
 * keyword, after flagging the previous task to stop; tasks run on the library's cached thread pool
 * and write into the same LiveData objects.
 */
package com.bravano.vvportal.dict.search;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.BaseViewModel;
import com.bravano.vvportal.dict.search.result.SearchKeyEntry;
import com.bravano.vvportal.dict.search.result.SearchResult;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class SearchViewModel extends BaseViewModel {

    private final DictSearchHelper dictRepository = DictSearchHelper.getInstance();
    private final ExecutorService executor = com.blankj.utilcode.util.ThreadUtils.getCachedPool();
    private MutableLiveData<List<SearchResult>> results = new MutableLiveData<>();
    private MutableLiveData<List<SearchKeyEntry>> suggestions = new MutableLiveData<>();
    /**
     * Starts with a SearchState, so the null branches below apply only if null is posted later.
     */
    private MutableLiveData<SearchState> searchState = new MutableLiveData<>(new SearchState());
    private SearchTask searchTask;

    public SearchViewModel() {
    }

    public LiveData<List<SearchResult>> getResults() {
        return results;
    }

    public LiveData<SearchState> getSearchState() {
        return searchState;
    }

    /**
     * Changes the shared state object in place, so the next task reads the new position, and posts
     * it again so observers are told.
     */
    public void setPosition(int position) {
        SearchState state = searchState.getValue();
        if (state != null) {
            state.setPosition(position);
        }
        searchState.postValue(state);
    }

    public void search(String keyword) {
        if (searchTask != null) {
            searchTask.stop();
        }
        searchTask = new SearchTask(results, suggestions, searchState, dictRepository, executor);
        searchTask.search(keyword);
    }

    public void toggleNormal() {
        SearchState state = searchState.getValue();
        if (state != null) {
            state.setNormal(!state.isNormal());
        }
        searchState.postValue(state);
    }

    /**
     * Returns -1 only when no state is held.
     */
    public int getPosition() {
        SearchState state = searchState.getValue();
        if (state != null) {
            return state.getPosition();
        }
        return -1;
    }

    /**
     * Resumes the current task from its next page; before the first search there is no task and
     * nothing happens.
     */
    public void cancel() {
        if (searchTask != null) {
            searchTask.cancelSearch();
        }
    }


}
