/*
 * Runs one page of a dictionary search for a OneSearch. Cancellation is checked between steps, and
 * null is returned as soon as the search is cancelled. Dimensions 1 and 2 use queryMatches: it
 * caches the deduplicated, not-yet-searched key entries on the OneSearch and consumes up to 20 of
 * them per call. The default dimension reads words in the OneSearch's index range and drops
 * results already shown. Every page is returned as a pair: the highlighted results, plus the key
 * entries built from their ids and type.
 */
package com.bravano.vvportal.dict.search;

import android.util.Pair;

import com.blankj.utilcode.util.CollectionUtils;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.dict.DictTextFormatter;
import com.bravano.vvportal.dict.content.DatabaseDictContent;
import com.bravano.vvportal.dict.content.dao.SearchDao;
import com.bravano.vvportal.dict.search.result.OneSearch;
import com.bravano.vvportal.dict.search.result.SearchKeyEntry;
import com.bravano.vvportal.dict.search.result.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DictSearchHelper {
    private static volatile DictSearchHelper instance;

    private DictSearchHelper() {
    }

    /**
     * Highlighting mutates each result in place. Each kept result adds one SearchKeyEntry of index
     * id, type and offset id, so both lists stay the same length and in the same order.
     */
    private Pair<List<SearchResult>, List<SearchKeyEntry>> buildResultPair(OneSearch oneSearch, List<SearchResult> wordList, String keyword) {
        List<SearchResult> filterWordList = new ArrayList<>();
        List<SearchKeyEntry> filterIndexPairs = new ArrayList<>();
        for (SearchResult result : wordList) {
            if (oneSearch.isCancelled()) {
                return null;
            }
            DictTextFormatter.highlightMatches(keyword, result);
            filterWordList.add(result);
            filterIndexPairs.add(
                    new SearchKeyEntry(
                            result.getIndexXId(),
                            result.getType(),
                            result.getOffsetXId()
                    )
            );
        }
        return new Pair<>(filterWordList, filterIndexPairs);
    }

    /**
     * 构建查询结果
     */
    private Pair<List<SearchResult>, List<SearchKeyEntry>> buildFilteredResultPair(OneSearch oneSearch, List<SearchResult> wordList, List<SearchResult> filteredList, String keyword) {
        // A result is skipped when filteredList already contains it, by equals. A null or empty
        // filteredList keeps every result.
        List<SearchResult> filterWordList = new ArrayList<>();
        List<SearchKeyEntry> filterIndexPairs = new ArrayList<>();
        for (SearchResult result : wordList) {
            if (oneSearch.isCancelled()) {
                return null;
            }
            if (CollectionUtils.isEmpty(filteredList) || !filteredList.contains(result)) {
                DictTextFormatter.highlightMatches(keyword, result);
                filterWordList.add(result);
                filterIndexPairs.add(
                        new SearchKeyEntry(
                                result.getIndexXId(),
                                result.getType(),
                                result.getOffsetXId()
                        )
                );
            }
        }
        return new Pair<>(filterWordList, filterIndexPairs);
    }

    public static DictSearchHelper getInstance() {
        if (instance == null) {
            synchronized (DictSearchHelper.class) {
                if (instance == null) {
                    instance = new DictSearchHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the first occurrence and preserves order, for example [a, b, a, c] becomes [a, b, c].
     * Each check is a linear contains, so the cost grows with the square of the size.
     */
    private List<SearchKeyEntry> dedupeEntries(OneSearch oneSearch, List<SearchKeyEntry> src) {
        List<SearchKeyEntry> dest = new ArrayList<>();
        for (SearchKeyEntry pair : src) {
            if (oneSearch.isCancelled()) {
                return null;
            }
            if (!dest.contains(pair)) {
                dest.add(pair);
            }
        }
        return dest;
    }

    /**
     * The first call, with no cached suggestions, queries key entries in the OneSearch's index
     * range, removes duplicates and entries in filteredIndexes, and caches the rest. Later calls
     * reuse that cache.
     */
    private List<SearchResult> queryMatches(OneSearch oneSearch, List<SearchKeyEntry> filteredIndexes, SearchDao wordDao, String keyword) {
        if (CollectionUtils.isEmpty(oneSearch.getSuggestions())) {
            if (filteredIndexes != null) {
                String.valueOf(filteredIndexes.size());
            }
            List<SearchKeyEntry> suggestions = wordDao.searchIndexRefsInRange(
                    oneSearch.getStartIndex(),
                    oneSearch.getEndIndex(),
                    keyword
            );
            if (oneSearch.isCancelled()) {
                return null;
            }
            // 排重
            suggestions = dedupeEntries(oneSearch, suggestions);
            if (oneSearch.isCancelled()) {
                return null;
            }
            // 除重
            suggestions = excludeEntries(oneSearch, suggestions, filteredIndexes);
            if (oneSearch.isCancelled()) {
                return null;
            }
            oneSearch.setSuggestions(suggestions);
        }

        // 缓存搜索建议
        List<SearchKeyEntry> suggestions = oneSearch.getSuggestions();
        // 输出结果
        List<Integer> prefixIds = new ArrayList<>();
        List<Integer> otherIds = new ArrayList<>();
        // 每次最多取前20条,根据结果种类分别归并
        int count = Math.min(suggestions.size(), 20);
        if (oneSearch.isCancelled()) {
            return null;
        }
        // subList is a view of the cached list, so clearing it below removes these entries from
        // the cache. For example, 45 suggestions give pages of 20, 20 and 5, after which the empty
        // cache makes the next call query the database again.
        List<SearchKeyEntry> topEntries = suggestions.subList(0, count);
        for (SearchKeyEntry entry : topEntries) {
            if (oneSearch.isCancelled()) {
                return null;
            }
            int type = entry.getType();
            Integer xId = entry.getXId();
            // Type 1 entries go to the prefix id list and every other type to the second list;
            // both are passed to searchWordsByIndexIds.
            if (type == 1) {
                prefixIds.add(xId);
            } else {
                otherIds.add(xId);
            }
        }
        if (oneSearch.isCancelled()) {
            return null;
        }
        // 执行查询
        List<SearchResult> newSuccessWordList = wordDao.searchWordsByIndexIds(otherIds, prefixIds);
        if (oneSearch.isCancelled()) {
            return null;
        }
        // 从缓存的搜索建议中移除已查询的部分
        topEntries.clear();
        return newSuccessWordList;
    }

    /**
     * Duplicates are judged by SearchResult.equals. The first occurrence is kept, in order.
     */
    private List<SearchResult> dedupeItems(OneSearch oneSearch, List<SearchResult> src) {
        List<SearchResult> dest = new ArrayList<>();
        for (SearchResult result : src) {
            if (oneSearch.isCancelled()) {
                return null;
            }
            if (!dest.contains(result)) {
                dest.add(result);
            }
        }
        return dest;
    }

    /**
     * A null or empty exclusion list keeps every entry. Otherwise entries equal to an excluded one
     * are dropped.
     */
    private List<SearchKeyEntry> excludeEntries(OneSearch oneSearch, List<SearchKeyEntry> src, List<SearchKeyEntry> exclusions) {
        List<SearchKeyEntry> dest = new ArrayList<>();
        for (SearchKeyEntry pair : src) {
            if (oneSearch.isCancelled()) {
                return null;
            }
            if (CollectionUtils.isEmpty(exclusions) || !exclusions.contains(pair)) {
                dest.add(pair);
            }
        }
        return dest;
    }

    /**
     * alreadyResultList is used only by the default dimension and alreadySearchedGroup only by
     * dimensions 1 and 2. Dimension 1 queries with the like pattern and dimension 2 with the sort
     * key. Highlighting always uses the plain keyword. A cancelled search returns null rather than
     * a partial pair.
     */
    public Pair<List<SearchResult>, List<SearchKeyEntry>> search(OneSearch oneSearch, List<SearchResult> alreadyResultList, List<SearchKeyEntry> alreadySearchedGroup) {
        Pair<List<SearchResult>, List<SearchKeyEntry>> newPair = null;
        SearchDao wordDao = DatabaseDictContent.getInstance(BaseApplication.instance).getWordDao();
        switch (oneSearch.getSearchDimension()) {
            case 1:
                List<SearchResult> wordList = queryMatches(oneSearch, alreadySearchedGroup, wordDao, oneSearch.getLikePattern());
                if (oneSearch.isCancelled()) return null;
                newPair = buildResultPair(oneSearch, wordList, oneSearch.getKeyword());
                if (oneSearch.isCancelled()) return null;
                break;
            case 2:
                String sortKey = oneSearch.getSortKey();
                if (oneSearch.isCancelled()) return null;
                List<SearchResult> wordList1 = queryMatches(oneSearch, alreadySearchedGroup, wordDao, sortKey);
                if (oneSearch.isCancelled()) return null;
                newPair = buildResultPair(oneSearch, wordList1, oneSearch.getKeyword());
                if (oneSearch.isCancelled()) return null;
                break;
            default:
                // 根据搜索关键字查询
                String keyword = oneSearch.getKeyword();
                if (oneSearch.isCancelled()) return null;
                // This path reads full results directly, bypassing the suggestion cache, so each
                // call covers the OneSearch's start to end index range.
                List<SearchResult> possibleResults = wordDao.searchWordsInRange(oneSearch.getStartIndex(), oneSearch.getEndIndex(), keyword);
                if (oneSearch.isCancelled()) return null;
                // 排重
                possibleResults = dedupeItems(oneSearch, possibleResults);
                if (oneSearch.isCancelled()) return null;
                // 除重==>过滤掉已经搜索到的结果
                newPair = buildFilteredResultPair(oneSearch, possibleResults, alreadyResultList, oneSearch.getKeyword());
                if (oneSearch.isCancelled()) return null;
                break;
        }
        return newPair;
    }
}
