/*
 * Shows one search result row with the matched text and its page number. A tap posts a
 * SearchItemHolder event carrying the item, which ViewerSearchFragment.onSearchResultClick handles
 * by jumping to that page.
 */
package com.bravano.vvportal.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model2.search.SearchResultItem;

import org.greenrobot.eventbus.EventBus;

public class ViewerSearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    @BindView(R.id.tv_viewer_search_page_no)
    public TextView tvPageNo;
    @BindView(R.id.tv_viewer_search_result)
    public TextView tvResult;

    /**
     * The item last bound. A recycled holder sends whatever it was bound to most recently.
     */
    private SearchResultItem result;

    public ViewerSearchHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // The holder is its own click listener, set once when the row view is created.
        itemView.setOnClickListener(this);
    }

    public void bindResult(SearchResultItem item) {
        result = item;

        tvResult.setText(item.text);
        tvPageNo.setText(String.valueOf(item.pageNo));
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new SearchItemHolder(result));
    }
}
