/*
 * Shows the "no results" row: it fills the format string with the keyword and colours the keyword
 * in the text.
 */
package com.bravano.vvportal.search.view;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;

public class ViewerSearchHolderEmpty extends RecyclerView.ViewHolder {
  /**
   * Start index of the coloured span in the formatted text; the keyword is coloured only if the
   * format places it at this index.
   */
  private static final int COLOR_OFFSET = 9;

  @BindView(R.id.tv_viewer_search_empty_result)
  public TextView tv;

  @BindColor(R.color.search_list_highlight)
  public int highlightColor;

  @BindString(R.string.sts_20012)
  public String emptyFormat;

  public ViewerSearchHolderEmpty(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  public void bindKeyword(String keyword) {
    // If either the format or the keyword is empty, the text is cleared instead.
    if (!TextUtils.isEmpty(emptyFormat) && !TextUtils.isEmpty(keyword)) {
      String content = String.format(emptyFormat, keyword);

      SpannableStringBuilder spannable = new SpannableStringBuilder(content);
      // For keyword "cat" the span covers characters 9 to 12; the exclusive flags leave text
      // inserted at either edge uncoloured.
      spannable.setSpan(new ForegroundColorSpan(highlightColor), COLOR_OFFSET, COLOR_OFFSET + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      tv.setText(spannable);
    } else {
      tv.setText("");
    }
  }
}
