/*
 * Runs one dictionary lookup off the main thread and publishes results and suggestions through the
 * LiveData it is given. search normalizes the keyword, then sends Chinese input to a translation
 * LIKE query and other input to a paged range search driven by a OneSearch cursor, whose starting
 * entry comes from a process-wide cache of per-letter entries. runSearch walks the cursor's
 * dimensions page by page until a run has gathered at least 20 results or the dimensions run out,
 * and cancelSearch resumes it from the next page. Each step checks the cursor's cancelled flag,
 * which stop sets, and the executor bodies of search and cancelSearch hold the SearchTask class
 * lock, so runs from all instances take turns.
 */
package com.bravano.vvportal.dict.search;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.DictTextFormatter;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.content.entity.DictEntry;
import com.bravano.vvportal.dict.event.ToggleFlag;
import com.bravano.vvportal.dict.search.result.OneSearch;
import com.bravano.vvportal.dict.search.result.SearchKeyEntry;
import com.bravano.vvportal.dict.search.result.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchTask {
    private MutableLiveData<List<SearchResult>> resultsLiveData;
    private MutableLiveData<List<SearchKeyEntry>> suggestionsLiveData;
    private MutableLiveData<SearchState> stateLiveData;
    /**
     * These lists accumulate across every page of this task; fetchPage posts copies of them, while
     * searchWord and searchChinese post the list objects themselves.
     */
    private List<SearchResult> results = new ArrayList<>();
    private List<SearchKeyEntry> suggestions = new ArrayList<>();
    private DictSearchHelper dictRepository;
    private OneSearch oneSearch;
    private ExecutorService executor;
    /**
     * Shared by all tasks and loaded once per process under the class lock; keys come from each
     * entry's getAlpha, and a later entry with the same key replaces an earlier one.
     */
    private static HashMap<String, DictEntry> dictCache;

    public SearchTask(MutableLiveData<List<SearchResult>> resultsLiveData, MutableLiveData<List<SearchKeyEntry>> suggestionsLiveData, MutableLiveData<SearchState> stateLiveData, DictSearchHelper dictRepository, ExecutorService executor) {
        this.dictRepository = dictRepository;
        this.executor = executor;
        oneSearch = new OneSearch();
        this.resultsLiveData = resultsLiveData;
        this.suggestionsLiveData = suggestionsLiveData;
        this.stateLiveData = stateLiveData;
    }

    private boolean isChinese(String str) {
        // only the first character is checked
        if (!TextUtils.isEmpty(str)) {
            String first = String.valueOf(str.charAt(0));
            String regChinese = "[\u4E00-\u9FA5]";
            Pattern patternChinese = Pattern.compile(regChinese);
            Matcher matcher = patternChinese.matcher(first);
            return matcher.matches();
        }
        return false;
    }

    /**
     * matches() needs the whole string to be a single ASCII letter, so this is true only for
     * one-character input such as the "a" that searchWord passes; "ab" gives false.
     */
    private boolean isEnglish(String keyword) {
        String regEnglish = "[a-zA-Z]";
        Pattern patternEnglish = Pattern.compile(regEnglish);
        Matcher matcher = patternEnglish.matcher(keyword);
        return matcher.matches();
    }

    /**
     * Picks the cache entry for the keyword's first character, primes the cursor with it and the
     * current SearchState, then pages through runSearch.
     */
    private void searchWord(String keyword) {
        // keyword is never empty here because search filters empty values first, and it is already
        // lowercased, so letter keys are looked up in lowercase.
        String alpha = keyword.substring(0, 1);
        DictEntry dictEntry = null;
        if (isEnglish(alpha)) {
            // Keywords starting with a letter use that letter's entry; anything else falls back to
            // the "*" entry.
            dictEntry = dictCache.get(alpha);
        } else {
            dictEntry = dictCache.get("*");
        }
        SearchState state = stateLiveData.getValue();
        // Both the entry and the settings are needed to prime the cursor; the position is passed
        // as advType, so position 1 selects the advanced ranges.
        if (dictEntry != null && state != null) {
            oneSearch.reset(dictEntry, keyword, state.isNormal(), state.getPosition());
            runSearch();
        } else {
            // No entry for the letter: the result is the empty list.
            resultsLiveData.postValue(results);
            suggestionsLiveData.postValue(suggestions);
        }
    }

    /** A Chinese keyword finds the words whose translation (tTranslation.searchValue) holds it. */
    private void searchChinese(String keyword) {
        // The keyword is wrapped in % on both sides, so "水" becomes "%水%" and matches it anywhere
        // in the stored value.
        List<SearchResult> found = DatabaseDictContent.getInstance(BaseApplication.instance).getWordDao()
                .searchWordsByTranslation("%" + keyword + "%");
        // The query itself is not interrupted; checking afterwards drops its rows if stop was
        // called meanwhile, so a newer keyword's results are not overwritten.
        if (oneSearch.isCancelled()) {
            return;
        }
        for (SearchResult result : found) {
            DictTextFormatter.highlightMatches(keyword, result);
        }
        results.addAll(found);
        resultsLiveData.postValue(results);
        suggestionsLiveData.postValue(suggestions);
    }

    /**
     * Runs on the executor thread; the null check makes later calls return at once, so the entry
     * table is read from the database once per process.
     */
    private synchronized void loadDictCache() {
        if (dictCache == null) {
            List<DictEntry> dictEntryList = DatabaseDictContent.getInstance(BaseApplication.instance).getEntryDao().getAlphaSectionIndexes();
            dictCache = new HashMap<>();
            for (DictEntry dictEntry : dictEntryList) {
                dictCache.put(dictEntry.getAlpha(), dictEntry);
            }
        }
    }

    /**
     * Asks the helper for the cursor's current window, passing the lists gathered so far, and adds
     * the returned pair both to the task totals and to the caller's page lists.
     */
    private void fetchPage(List<SearchResult> pageResults, List<SearchKeyEntry> pageSuggestions) {
        Pair<List<SearchResult>, List<SearchKeyEntry>> pair = dictRepository.search(oneSearch, results, suggestions);
        if (oneSearch.isCancelled()) {
            return;
        }
        // Suggestions are taken only when results came back; an empty result list skips both.
        if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(pair.first)) {
            results.addAll(pair.first);
            pageResults.addAll(pair.first);
            suggestions.addAll(pair.second);
            pageSuggestions.addAll(pair.second);
        }
        if (oneSearch.isCancelled()) {
            return;
        }
        // A copy of the accumulated lists is posted each page, so observers see a list that keeps
        // growing; an empty one replaces the previous keyword's results.
        resultsLiveData.postValue(new ArrayList<>(results));
        suggestionsLiveData.postValue(new ArrayList<>(suggestions));
    }

    /**
     * The outer loop makes one pass per search dimension and the inner loop fetches one page of
     * the current window per turn. pageResults lives only for this call, so each call, including a
     * resume from cancelSearch, stops once it has gathered at least 20 more results.
     */
    private void runSearch() {
        List<SearchResult> pageResults = new ArrayList<>();
        ArrayList<SearchKeyEntry> pageSuggestions = new ArrayList<>();

        // In normal mode dimension 2 is followed by advanced dimension 0, so a normal search can
        // make up to six passes before checkFinished sees dimension 3; a search started in
        // advanced mode makes at most three.
        while (true) {
            //check if finished
            if (oneSearch.checkFinished()) {
                break;
            }

            if (oneSearch.isCancelled()) {
                return;
            }

            //check each page
            while (oneSearch.getEndIndex() <= oneSearch.getMaxIndex()) {
                if (oneSearch.isCancelled()) {
                    return;
                }
                //enough result, break
                if (pageResults.size() >= 20) {
                    break;
                }

                fetchPage(pageResults, pageSuggestions);

                if (oneSearch.isCancelled()) {
                    return;
                }

                // In dimension 0 a pass ends once the window reaches maxIndex; in dimensions 1 and
                // 2 a normal search ends its pass when the cursor holds an empty suggestion list
                // (null, as applyEntry leaves it, does not end it), and an advanced one ends at
                // maxIndex.
                if (oneSearch.isAtStart()) {
                    if (oneSearch.getEndIndex() == oneSearch.getMaxIndex()) {
                        break;
                    }
                } else {
                    if (!oneSearch.isKeywordSearch()) {
                        break;
                    }

                    if (oneSearch.isNormal()) {
                        List<SearchKeyEntry> pageKeyword = oneSearch.getSuggestions();
                        if (pageKeyword != null && pageKeyword.isEmpty()) {
                            break;
                        }
                    } else {

                        if (oneSearch.getEndIndex() == oneSearch.getMaxIndex()) {
                            break;
                        }
                    }
                }
                if (oneSearch.isCancelled()) {
                    return;
                }
                // Slides the window forward by up to 10000 entries before the next fetch.
                oneSearch.nextPage();
            }

            if (oneSearch.isCancelled()) {
                return;
            }
            //enough result, end search
            if (pageResults.size() >= 20) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ToggleFlag(false));
                break;
            }
            //go to the next search dimension
            oneSearch.advance();
        }

        if (oneSearch.isCancelled()) {

        }
    }

    /**
     * Only sets the flag; the running loop notices it at its next check, and a query already under
     * way finishes before its output is dropped.
     */
    public void stop() {
        oneSearch.setCancelled(true);
    }

    /**
     * The body runs on the executor under the class lock, so a new task waits until the previous
     * one, already flagged by stop, returns.
     */
    public void search(String keyword) {
        executor.execute(() -> {
            synchronized (SearchTask.class) {
                loadDictCache();
                // Example: " Rock-'n'-Roll " becomes "rocknroll": the quotes are first turned into
                // ’ and then removed together with hyphens, full-width colons and underscores.
                String value =
                        keyword.toLowerCase()
                                .trim()
                                .replaceAll("•", "·")
                                .replaceAll("['‘]", "’")
                                .replaceAll("[’\\-：_]", "");
                if (oneSearch.isCancelled()) {
                    return;
                }
                // An empty keyword posts null rather than an empty list, so observers must accept
                // null to clear their views.
                if (TextUtils.isEmpty(value)) {
                    resultsLiveData.postValue(null);
                    suggestionsLiveData.postValue(null);
                } else {
                    if (oneSearch.isCancelled()) {
                        return;
                    }
                    if (isChinese(value)) {
                        searchChinese(value);
                    } else {
                        searchWord(value);
                    }
                }
            }
        });
    }

    /**
     * Continues the current search: it moves the existing cursor to its next page and runs
     * runSearch again, so the same keyword picks up where the last run stopped and adds to the
     * same lists.
     */
    public void cancelSearch() {
        executor.execute(() -> {
            synchronized (SearchTask.class) {
                oneSearch.nextPage();
                runSearch();
            }
        });
    }
}
