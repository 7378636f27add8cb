/*
 * Row for one search hit: bind shows the hit's content and chapter, and caches its chapter number
 * and href. A tap posts those cached values on the EventBus as a SearchHitClickEvent.
 */
package com.bravano.vvportal.epubx.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.search.model.SearchResult;
import com.bravano.vvportal.epub.event.SearchHitClickEvent;

import org.greenrobot.eventbus.EventBus;

public class XSearchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    @BindView(R.id.tv_epubx_search_chapter)
    public TextView mTvChapter;
    @BindView(R.id.tv_epubx_search_result)
    public TextView mTtvResult;

    /**
     * These defaults hold until bind runs, so a tap before then posts chapter 0 and an empty href.
     */
    private String mHref = "";
    private int mChapterNum = 0;
    private String mChapterTitle = "";

    public XSearchHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        itemView.setOnClickListener(this);
    }

    public void bind(SearchResult result) {
        mTtvResult.setText(result.getContent());
        mHref = result.getHref();
        mChapterNum = result.getChapterNum();
        mChapterTitle = result.getChapterTitle();
        if (!mChapterTitle.isEmpty()) {
            mTvChapter.setText(mChapterTitle);
        } else {
            // An untitled chapter gets a fixed label followed by its number, e.g. chapter 3 shows
            // the label and then 3.
            mTvChapter.setText("章节" + mChapterNum);
        }
    }

    @Override
    public void onClick(View v) {
        EventBus.getDefault().post(new SearchHitClickEvent(mChapterNum, mHref));
    }
}
