/*
 * Row shown when a search found nothing: showMessage wraps the keyword in a SearchResult and
 * displays that result's content text.
 */
package com.bravano.vvportal.epubx.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.search.model.SearchResult;

public class XSearchEmptyHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tv_epubx_search_empty_result)
    public TextView mTtvResult;

    public XSearchEmptyHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void showMessage(String keyword) {
        // An empty keyword leaves the text view as the layout set it.
        if (!keyword.isEmpty()) {
            SearchResult emptyResult = new SearchResult(keyword);
            mTtvResult.setText(emptyResult.getContent());
            mTtvResult.setVisibility(View.VISIBLE);
        }
    }
}
