/*
 * Binds each SearchResult to a search-result row, showing the highlighted title and the secondary
 * text.
 */
package com.bravano.vvportal.dict.search;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.dict.search.result.SearchResult;

public class DictSearchAdapter extends BaseQuickAdapter<SearchResult, BaseViewHolder> {
    public DictSearchAdapter() {
        super(R.layout.layout_dict_search_result);
    }

    /**
     * The title takes getHighlighted(), whose spans were set in place by
     * DictTextFormatter.highlightMatches before the results reached the list.
     */
    @Override
    protected void convert(BaseViewHolder helper, SearchResult item) {
        helper.setText(R.id.tv_search_result_title, item.getHighlighted());
        helper.setText(R.id.tv_search_result_content, item.getSubValue());
    }
}
