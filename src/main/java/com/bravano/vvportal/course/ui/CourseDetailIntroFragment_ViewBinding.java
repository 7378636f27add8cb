/*
 * Fills the fragment's four view fields by ID from the inflated layout and nulls them again on
 * unbind. The fragment gets an instance through ButterKnife.bind() in onCreateView() and calls
 * unbind() in onDestroyView().
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class CourseDetailIntroFragment_ViewBinding implements Unbinder {
  private CourseDetailIntroFragment target;

  public CourseDetailIntroFragment_ViewBinding(CourseDetailIntroFragment target, View source) {
    this.target = target;

    // Each lookup throws if its ID is missing from the layout, naming the field in the message.
    target.nsv = Utils.findRequiredView(source, R.id.nsv_course_detail_intro, "field 'nsv'");
    target.tvIntro = Utils.findRequiredViewAsType(source, R.id.tv_course_detail_intro, "field 'tvIntro'", TextView.class);
    target.webGroup = Utils.findRequiredViewAsType(source, R.id.fl_course_detail_intro, "field 'webGroup'", ViewGroup.class);
    target.examGroup = Utils.findRequiredViewAsType(source, R.id.container_course_web_exam, "field 'examGroup'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CourseDetailIntroFragment target = this.target;
    // A second unbind() throws, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nsv = null;
    target.tvIntro = null;
    target.webGroup = null;
    target.examGroup = null;
  }
}
