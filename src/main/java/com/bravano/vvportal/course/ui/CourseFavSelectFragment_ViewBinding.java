/*
 * Binds the selection dialog's labels, three buttons and content view from the inflated layout,
 * and routes each button's clicks to the matching click method of the fragment. The button views
 * are kept in fields so that unbind can remove their listeners after clearing the fragment's
 * references. Every lookup is required, so a layout missing any of these ids or giving one another
 * type fails at bind time.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class CourseFavSelectFragment_ViewBinding implements Unbinder {
  private CourseFavSelectFragment target;

  /**
   * Kept only so unbind can detach the click listeners.
   */
  private View studyView;
  private View examView;
  private View errView;

  public CourseFavSelectFragment_ViewBinding(final CourseFavSelectFragment target, View source) {
    this.target = target;

    target.tvStudy = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_study, "field 'tvStudy'", TextView.class);
    target.tvExam = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_exam, "field 'tvExam'", TextView.class);
    target.tvErr = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_err, "field 'tvErr'", TextView.class);
    target.tvErrValue2 = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_err_value2, "field 'tvErrValue2'", TextView.class);
    View view;
    // Each button is looked up once as a plain View for the listener and cast for the field; a
    // missing view or wrong type fails here with the quoted field and method names.
    view = Utils.findRequiredView(source, R.id.btn_fav_dialog_study, "field 'btnStudy' and method 'onStudyClick'");
    target.btnStudy = Utils.castView(view, R.id.btn_fav_dialog_study, "field 'btnStudy'", TextColorStateRL.class);
    studyView = view;
    // The debouncing listener ignores further clicks until the main thread has moved past the
    // first, so a quick double tap fires the click method once and posts one event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStudyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fav_dialog_exam, "field 'btnExam' and method 'onExamClick'");
    target.btnExam = Utils.castView(view, R.id.btn_fav_dialog_exam, "field 'btnExam'", TextColorStateRL.class);
    examView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExamClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fav_dialog_err, "field 'btnErr' and method 'onErrClick'");
    target.btnErr = Utils.castView(view, R.id.btn_fav_dialog_err, "field 'btnErr'", TextColorStateRL.class);
    errView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onErrClick();
      }
    });
    target.contentView = Utils.findRequiredView(source, R.id.content_dialog_fav_select, "field 'contentView'");
  }

  @Override
  public void unbind() {
    CourseFavSelectFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStudy = null;
    target.tvExam = null;
    target.tvErr = null;
    target.tvErrValue2 = null;
    target.btnStudy = null;
    target.btnExam = null;
    target.btnErr = null;
    target.contentView = null;

    // Listeners are removed through the stored views, since the fragment's button fields are
    // already null at this point.
    studyView.setOnClickListener(null);
    studyView = null;
    examView.setOnClickListener(null);
    examView = null;
    errView.setOnClickListener(null);
    errView = null;
  }
}
