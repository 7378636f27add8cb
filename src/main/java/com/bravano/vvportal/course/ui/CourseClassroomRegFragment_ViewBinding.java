/*
 * Connects CourseClassroomRegFragment to its inflated layout. The constructor looks up every
 * required view, casts it to the field's type, stores it in the fragment, and routes clicks on the
 * register and return buttons to onRegClick and onReturnClick. unbind nulls the fields and
 * detaches both listeners. It can run only once, because the target reference is cleared on the
 * first call.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class CourseClassroomRegFragment_ViewBinding implements Unbinder {
    private CourseClassroomRegFragment target;

    /**
     * Kept so that unbind can detach the click listeners; the return button has no field in the
     * fragment at all.
     */
    private View viewBtnReg;
    private View viewBtnReturn;

    public CourseClassroomRegFragment_ViewBinding(final CourseClassroomRegFragment target, View source) {
        this.target = target;

        View view;
        // The register button is looked up as a plain view first, because the same view also
        // receives the click listener.
        view = Utils.findRequiredView(source, R.id.btn_classroom_reg, "field 'btnReg' and method 'onRegClick'");
        target.btnReg = Utils.castView(view, R.id.btn_classroom_reg, "field 'btnReg'", TextView.class);
        viewBtnReg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRegClick();
            }
        });
        target.etRegStuNum = Utils.findRequiredViewAsType(source, R.id.et_classroom_reg, "field 'etRegStuNum'", EditText.class);
        target.etRegStuName = Utils.findRequiredViewAsType(source, R.id.et_classroom_reg_name, "field 'etRegStuName'", EditText.class);
        // groupCount and groupContent are plain Views, so they need no cast.
        target.groupCount = Utils.findRequiredView(source, R.id.group_classroom_count, "field 'groupCount'");
        target.tvClass = Utils.findRequiredViewAsType(source, R.id.tv_classroom_class_name, "field 'tvClass'", TextView.class);
        target.tvTeacher = Utils.findRequiredViewAsType(source, R.id.tv_classroom_teacher_name, "field 'tvTeacher'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_classroom_count, "field 'tvCount'", TextView.class);
        target.groupContent = Utils.findRequiredView(source, R.id.group_classroom_content, "field 'groupContent'");
        // Cast to a ConstraintLayout Group; a view of another type under this id makes the lookup
        // throw.
        target.groupNormal = Utils.findRequiredViewAsType(source, R.id.group_class_reg_normal, "field 'groupNormal'", Group.class);
        target.groupErr = Utils.findRequiredView(source, R.id.group_class_reg_err, "field 'groupErr'");
        // Bound only to a method, so the lookup message names the method and no fragment field is
        // set.
        view = Utils.findRequiredView(source, R.id.btn_classroom_return, "method 'onReturnClick'");
        viewBtnReturn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReturnClick();
            }
        });
    }

    @Override
    public void unbind() {
        CourseClassroomRegFragment target = this.target;
        // The target is cleared before the fields, so a second unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnReg = null;
        target.etRegStuNum = null;
        target.etRegStuName = null;
        target.groupCount = null;
        target.tvClass = null;
        target.tvTeacher = null;
        target.tvCount = null;
        target.groupContent = null;
        target.groupNormal = null;
        target.groupErr = null;

        // Listeners are detached so the views stop calling into a fragment whose fields are now
        // null.
        viewBtnReg.setOnClickListener(null);
        viewBtnReg = null;
        viewBtnReturn.setOnClickListener(null);
        viewBtnReturn = null;
    }
}
