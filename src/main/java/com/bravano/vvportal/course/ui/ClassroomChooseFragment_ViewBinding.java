/*
 * Connects ClassroomChooseFragment to its inflated view. It assigns the recycler field and routes
 * clicks on the dismiss and choose buttons to onDismissClick and onChooseClick. unbind reverses
 * all of this once.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class ClassroomChooseFragment_ViewBinding implements Unbinder {
  private ClassroomChooseFragment target;

  private View viewDismiss;

  private View viewChooseAction;

  public ClassroomChooseFragment_ViewBinding(final ClassroomChooseFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or has the wrong type, and
    // the string given names the field or method in that error.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_classroom_choose, "field 'rv'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_classroom_dismiss, "method 'onDismissClick'");
    viewDismiss = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // runs the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDismissClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_classroom_choose_action, "method 'onChooseClick'");
    viewChooseAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChooseClick();
      }
    });
  }

  @Override
  public void unbind() {
    ClassroomChooseFragment target = this.target;
    // target is set to null on the first call, so a second unbind throws instead of clearing
    // everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;

    viewDismiss.setOnClickListener(null);
    viewDismiss = null;
    viewChooseAction.setOnClickListener(null);
    viewChooseAction = null;
  }
}
