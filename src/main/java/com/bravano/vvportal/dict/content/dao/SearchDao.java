package com.bravano.vvportal.dict.content.dao;

import com.bravano.vvportal.dict.main.data.entry.HotWord;
import com.bravano.vvportal.dict.search.result.SearchKeyEntry;
import com.bravano.vvportal.dict.search.result.SearchResult;

import java.util.List;

public interface SearchDao {

    /**
     * Both bounds are inclusive, and wordValue must match exactly.
     */
    List<SearchResult> searchWordsInRange(int start, int end, String wordValue);

    /**
     * Both bounds are inclusive, and wordValue is used as a LIKE pattern, so the caller supplies
     * any wildcards.
     */
    List<SearchKeyEntry> searchIndexRefsInRange(int start, int end, String wordValue);

    List<SearchResult> searchWordsByIndexIds(List<Integer> indexXId, List<Integer> infRefId);

    /**
     * An empty list produces an empty IN () clause.
     */
    List<HotWord> getShowWordsByOffsets(List<Integer> offsetXId);

    /**
     * The words whose translation's search value (tTranslation.searchValue) matches the LIKE
     * pattern, in index order.
     */
    List<SearchResult> searchWordsByTranslation(String searchValue);

    /** The number of rows in tOffset, which are numbered from 0. */
    int countOffsets();
}
