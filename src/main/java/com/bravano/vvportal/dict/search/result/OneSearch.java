/*
 * Cursor over one dictionary entry's index range for a keyword; SearchTask reads and moves it and
 * passes it to the search helper. reset primes it from an entry and the mode, applyEntry sets the
 * window for that mode, nextPage slides the window, and advance steps through dimensions 0 to 2,
 * switching a normal search to the advanced ranges after its dimension 2. The cancelled flag is
 * set from another thread by stop and read between steps.
 */
package com.bravano.vvportal.dict.search.result;

import com.bravano.vvportal.dict.content.entity.DictEntry;
import com.bravano.vvportal.dict.event.ToggleFlag;

import java.util.List;
import java.util.Objects;

public class OneSearch {
    private int maxIndex;
    private int searchDimension;
    private DictEntry alphaBean;
    private String keyword;
    private boolean normal;
    private int advType;
    private int startIndex;
    private int endIndex;
    private int size;
    private boolean cancelled;
    private List<SearchKeyEntry> suggestions;

    /**
     * Normal mode takes the entry's whole range as one window: start 100 and end 500 give
     * startIndex 100 and endIndex = size = maxIndex = 500. Advanced mode moves only startIndex and
     * size and keeps endIndex and maxIndex. Both clear the suggestions, so a new pass does not
     * start with the last pass's list.
     */
    private void applyEntry(DictEntry bean) {
        if (isNormal()) {
            startIndex = bean.getStartIndex();
            endIndex = size = maxIndex = bean.getEndIndex();
        } else if (isAdvanced()) {
            if (isKeywordSearch()) {

            } else {
            }
            startIndex = bean.getAdvStartIndex();
            size = bean.getAdvSize();
        }
        suggestions = null;
    }

    private void advanceEnd(int step) {
        endIndex = Math.min(maxIndex, endIndex + step);
    }

    /**
     * With endIndex 10000 and maxIndex 25000 the window becomes 10001-20000, then 20001-25000;
     * after that startIndex passes endIndex.
     */
    public void nextPage() {
        startIndex = endIndex + 1;
        advanceEnd(10000);
    }

    public OneSearch() {

    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    /**
     * Starts again at dimension 0; a cancelled flag that is already set stays set.
     */
    public void reset(DictEntry alphaBean, String keyword, boolean normal, int advType) {
        searchDimension = 0;
        this.alphaBean = alphaBean;
        this.keyword = keyword;
        this.normal = normal;
        this.advType = advType;
        applyEntry(alphaBean);
    }

    public void setSuggestions(List<SearchKeyEntry> suggestions) {
        this.suggestions = suggestions;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getSortKey() {
        return null;
    }

    public void setNormal(boolean normal) {
        this.normal = normal;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public List<SearchKeyEntry> getSuggestions() {
        return suggestions;
    }

    /**
     * Prefix pattern: keyword "ab" gives "ab%".
     */
    public String getLikePattern() {
        return keyword + "%";
    }

    public String getKeyword() {
        return keyword;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public int getSearchDimension() {
        return searchDimension;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public boolean isAtStart() {
        return searchDimension == 0;
    }

    /**
     * Posts ToggleFlag(true) every time it returns true, including when the search was cancelled.
     */
    public boolean checkFinished() {
        if (isCancelled() || getSearchDimension() > 2) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ToggleFlag(true));
            return true;
        }
        return false;
    }

    public boolean isKeywordSearch() {
        return searchDimension == 1 || searchDimension == 2;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSecondPhase() {
        return searchDimension == 2;
    }

    public boolean isNormal() {
        return normal;
    }

    public boolean isAdvanced() {
        return advType == 1;
    }

    /**
     * Normal dimension 2 is followed by advanced dimension 0 with advType 1; any other step
     * increments the dimension, and the entry is reapplied for the new mode.
     */
    public void advance() {
        if (isNormal() && isSecondPhase()) {
            searchDimension = 0;
            setNormal(false);
            setAdvType(1);
        } else {
            searchDimension++;
        }
        applyEntry(alphaBean);
    }


    /**
     * Two cursors are equal when keyword, mode and advType match; indexes, dimension and
     * cancellation are ignored, and hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OneSearch oneSearch = (OneSearch) o;
        return normal == oneSearch.normal &&
                advType == oneSearch.advType &&
                Objects.equals(keyword, oneSearch.keyword);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyword, normal, advType);
    }

    @Override
    public String toString() {
        return "OneSearch{" +
                "maxIndex=" + maxIndex +
                ", searchDimension=" + searchDimension +
                ", alphaBean=" + alphaBean +
                ", keyword='" + keyword + '\'' +
                ", normal=" + normal +
                ", advType=" + advType +
                ", startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                ", size=" + size +
                '}';
    }
}
