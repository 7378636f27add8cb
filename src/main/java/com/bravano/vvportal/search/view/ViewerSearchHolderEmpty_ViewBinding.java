/*
 * Binds ViewerSearchHolderEmpty's text view, highlight colour and format string. The colour and
 * string are read from the view's context resources when binding; unbind clears only the view
 * field and may be called once.
 */
package com.bravano.vvportal.search.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class ViewerSearchHolderEmpty_ViewBinding implements Unbinder {
  private ViewerSearchHolderEmpty target;

  public ViewerSearchHolderEmpty_ViewBinding(ViewerSearchHolderEmpty target, View source) {
    this.target = target;

    target.tv = Utils.findRequiredViewAsType(source, R.id.tv_viewer_search_empty_result, "field 'tv'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.highlightColor = ContextCompat.getColor(context, R.color.search_list_highlight);
    // The string is read once here; later locale changes do not reach an existing holder.
    target.emptyFormat = res.getString(R.string.sts_20012);
  }

  @Override
  public void unbind() {
    ViewerSearchHolderEmpty target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
  }
}
