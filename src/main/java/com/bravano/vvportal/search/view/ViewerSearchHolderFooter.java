/*
 * Footer row of the results list. Tapping it posts a SearchKeyword event with the keyword given at
 * creation, which ViewerSearchFragment handles by loading the next batch.
 */
package com.bravano.vvportal.search.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;

import org.greenrobot.eventbus.EventBus;

public class ViewerSearchHolderFooter extends RecyclerView.ViewHolder implements View.OnClickListener {
  @BindView(R.id.tv_viewer_search_empty_result)
  TextView tv;

  /**
   * Fixed when the holder is created and sent unchanged with every tap.
   */
  private final String keyword;

  public ViewerSearchHolderFooter(View itemView, boolean isLast, String keyword) {
    super(itemView);
    this.keyword = keyword;
    ButterKnife.bind(this, itemView);
    // When isLast is set, the text is replaced by another string resource; otherwise the layout's
    // text stays.
    if (isLast) {
      tv.setText(R.string.s0023);
    }
    itemView.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    EventBus.getDefault().post(new SearchKeyword(keyword));
  }
}
