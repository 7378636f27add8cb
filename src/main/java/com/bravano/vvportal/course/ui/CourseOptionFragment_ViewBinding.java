/*
 * Wires CourseOptionFragment to its layout. It looks up the option group and three buttons and
 * routes each button's clicks to the matching fragment method through a debouncing listener. It
 * keeps the buttons so unbind can detach the listeners and null the references.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class CourseOptionFragment_ViewBinding implements Unbinder {
    private CourseOptionFragment target;

    private View cancelView;
    private View menuView;
    private View favView;

    public CourseOptionFragment_ViewBinding(final CourseOptionFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an IllegalStateException naming the field or method when the id
        // is missing from the layout.
        target.group = Utils.findRequiredViewAsType(source, R.id.group_course_opt, "field 'group'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.btn_course_opt_cancel, "method 'onCancelClick'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_opt_menu, "method 'onMenuClick'");
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMenuClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_opt_fav, "method 'onFavClick'");
        favView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFavClick();
            }
        });
    }

    @Override
    public void unbind() {
        CourseOptionFragment target = this.target;
        // Clearing target first makes a second unbind throw before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.group = null;

        cancelView.setOnClickListener(null);
        cancelView = null;
        menuView.setOnClickListener(null);
        menuView = null;
        favView.setOnClickListener(null);
        favView = null;
    }
}
