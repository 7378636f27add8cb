/*
 * Binds the exam activity's WebView container from the inflated layout and clears it on unbind;
 * the lookup throws if the view is missing or of another type.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class CourseExamActivity_ViewBinding implements Unbinder {
  private CourseExamActivity target;

  public CourseExamActivity_ViewBinding(CourseExamActivity target, View source) {
    this.target = target;

    target.containerWebView = Utils.findRequiredViewAsType(source, R.id.container_webview_course_exam, "field 'containerWebView'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    CourseExamActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerWebView = null;
  }
}
