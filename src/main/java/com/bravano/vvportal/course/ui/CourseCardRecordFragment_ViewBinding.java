/*
 * Connects CourseCardRecordFragment to its inflated layout. The constructor finds each required
 * view in the source view, casts it, stores it in the fragment's fields, and routes clicks on the
 * two buttons and the inner group to the fragment's handlers. unbind reverses this: it nulls the
 * fields and removes the click listeners. It can run only once per binding.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class CourseCardRecordFragment_ViewBinding implements Unbinder {
    private CourseCardRecordFragment target;

    /**
     * Copies of the clickable views, kept so that unbind can still remove their listeners after
     * the fragment's fields are nulled.
     */
    private View viewBtnContinue;
    private View viewBtnRestart;
    private View viewRealBg;

    public CourseCardRecordFragment_ViewBinding(final CourseCardRecordFragment target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.card_record_dialog_title, "field 'tvTitle'", TextView.class);
        // findRequiredView throws if the id is absent; the description string names the field and
        // the method in that error message.
        view = Utils.findRequiredView(source, R.id.btn_record_dialog_continue, "field 'btnContinue' and method 'onContinueClick'");
        target.btnContinue = Utils.castView(view, R.id.btn_record_dialog_continue, "field 'btnContinue'",
                TextColorStateRL.class);
        viewBtnContinue = view;
        // The debouncing listener drops a click that arrives before its posted re-enable runs, so
        // a quick double tap calls onContinueClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContinueClick();
            }
        });
        target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tv_record_dialog_continue, "field 'tvContinue'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_record_dialog_restart, "field 'btnRestart' and method 'onRestartClick'");
        target.btnRestart = Utils.castView(view, R.id.btn_record_dialog_restart, "field 'btnRestart'",
                TextColorStateRL.class);
        viewBtnRestart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRestartClick();
            }
        });
        target.tvRestart = Utils.findRequiredViewAsType(source, R.id.tv_record_dialog_restart, "field 'tvRestart'", TextView.class);
        view = Utils.findRequiredView(source, R.id.group_course_card_record, "field 'realBg' and method 'onRealBgClick'");
        // No cast is needed here, because realBg is declared as a plain View.
        target.realBg = view;
        viewRealBg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRealBgClick();
            }
        });
    }

    @Override
    public void unbind() {
        CourseCardRecordFragment target = this.target;
        // The target is cleared first, so a second call hits this check and throws instead of
        // nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.btnContinue = null;
        target.tvContinue = null;
        target.btnRestart = null;
        target.tvRestart = null;
        target.realBg = null;

        // Listeners are detached so the views no longer hold the fragment through their click
        // handlers.
        viewBtnContinue.setOnClickListener(null);
        viewBtnContinue = null;
        viewBtnRestart.setOnClickListener(null);
        viewBtnRestart = null;
        viewRealBg.setOnClickListener(null);
        viewRealBg = null;
    }
}
