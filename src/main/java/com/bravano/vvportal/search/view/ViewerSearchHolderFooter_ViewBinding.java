/*
 * Finds the footer's text view in the row layout and clears it in unbind, which may run only once.
 */
package com.bravano.vvportal.search.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class ViewerSearchHolderFooter_ViewBinding implements Unbinder {
  private ViewerSearchHolderFooter target;

  public ViewerSearchHolderFooter_ViewBinding(ViewerSearchHolderFooter target, View source) {
    this.target = target;

    target.tv = Utils.findRequiredViewAsType(source, R.id.tv_viewer_search_empty_result, "field 'tv'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewerSearchHolderFooter target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv = null;
  }
}
