/*
 * Finds the page-number and result text views of a result row and clears both in unbind.
 * findRequiredViewAsType throws if a view is missing or of the wrong type; a second unbind throws
 * IllegalStateException.
 */
package com.bravano.vvportal.search.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class ViewerSearchHolder_ViewBinding implements Unbinder {
  private ViewerSearchHolder target;

  public ViewerSearchHolder_ViewBinding(ViewerSearchHolder target, View source) {
    this.target = target;

    target.tvPageNo = Utils.findRequiredViewAsType(source, R.id.tv_viewer_search_page_no, "field 'tvPageNo'", TextView.class);
    target.tvResult = Utils.findRequiredViewAsType(source, R.id.tv_viewer_search_result, "field 'tvResult'", TextView.class);
  }

  @Override
  public void unbind() {
    ViewerSearchHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPageNo = null;
    target.tvResult = null;
  }
}
