/*
 * Binds ViewerSearchFragment's views, click handlers and highlight colour from an inflated layout,
 * and undoes all of it in unbind. Each clickable view is found, assigned to the fragment field,
 * kept here, and given a DebouncingOnClickListener that forwards to the fragment's handler. unbind
 * may run once; a second call throws IllegalStateException.
 */
package com.bravano.vvportal.search.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class ViewerSearchFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; that null is what marks the binding as cleared.
   */
  private ViewerSearchFragment target;

  /**
   * The clickable views are kept here so unbind can remove their listeners after the fragment's
   * fields are set to null.
   */
  private View backgroundView;

  private View groupContentView;

  private View cancelView;

  private View deleteView;

  public ViewerSearchFragment_ViewBinding(final ViewerSearchFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout; the string names the field and
    // method in that error.
    target.triangleView = Utils.findRequiredView(source, R.id.viewer_search_triangle, "field 'triangleView'");
    view = Utils.findRequiredView(source, R.id.background_viewer_search, "field 'background' and method 'onBackgroundClick'");
    target.background = view;
    backgroundView = view;
    // DebouncingOnClickListener drops repeated clicks before the fragment's own ClickGuard check
    // runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackgroundClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_viewer_search_content, "field 'groupContent' and method 'onContentBackgroundClick'");
    // castView checks that the view is a RelativeLayout and throws with the field name if it is
    // not.
    target.groupContent = Utils.castView(view, R.id.group_viewer_search_content, "field 'groupContent'", RelativeLayout.class);
    groupContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContentBackgroundClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_viewer_search_cancel, "field 'btnCancel' and method 'onCancelClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_viewer_search_cancel, "field 'btnCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    target.et = Utils.findRequiredViewAsType(source, R.id.et_viewer_search, "field 'et'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_viewer_search_delete, "field 'btnDelete' and method 'onDeleteClick'");
    target.btnDelete = Utils.castView(view, R.id.btn_viewer_search_delete, "field 'btnDelete'", ImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_viewer_search, "field 'rv'", RecyclerView.class);
    Context context = source.getContext();
    // The colour is resolved from the layout's context when binding.
    target.highlightColor = ContextCompat.getColor(context, R.color.search_list_highlight);
  }

  @Override
  public void unbind() {
    ViewerSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.triangleView = null;
    target.background = null;
    target.groupContent = null;
    target.btnCancel = null;
    target.et = null;
    target.btnDelete = null;
    target.rv = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    groupContentView.setOnClickListener(null);
    groupContentView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
