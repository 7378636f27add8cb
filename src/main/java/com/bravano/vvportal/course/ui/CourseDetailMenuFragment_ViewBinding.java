/*
 * Binds rv and pft of the fragment to views found by id in the inflated layout, and unbind nulls
 * both fields.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class CourseDetailMenuFragment_ViewBinding implements Unbinder {
  private CourseDetailMenuFragment target;

  public CourseDetailMenuFragment_ViewBinding(CourseDetailMenuFragment target, View source) {
    this.target = target;

    target.rv = Utils.findRequiredViewAsType(source, R.id.rv_course_detail_menu, "field 'rv'", RecyclerView.class);
    target.pft = Utils.findRequiredViewAsType(source, R.id.pft_course_menu, "field 'pft'", PopupFragmentTitle.class);
  }

  @Override
  public void unbind() {
    CourseDetailMenuFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.pft = null;
  }
}
