/*
 * Looks up QuestionBlank's three child views by id, assigns them to its fields, and clears them
 * again on unbind.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class QuestionBlank_ViewBinding implements Unbinder {
    private QuestionBlank target;

    /**
     * Each lookup throws if its id is missing from source or the view has the wrong type, naming
     * the field in the message.
     */
    public QuestionBlank_ViewBinding(QuestionBlank target, View source) {
        this.target = target;

        target.tvBlank = Utils.findRequiredViewAsType(source, R.id.tv_answer_blank, "field 'tvBlank'", TextView.class);
        target.tvCorrect = Utils.findRequiredViewAsType(source, R.id.tv_answer_correct, "field 'tvCorrect'", TextView.class);
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv_answer_blank_status, "field 'iv'", ImageView.class);
    }

    @Override
    public void unbind() {
        QuestionBlank target = this.target;
        // Because target is cleared on the first call, a second unbind throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvBlank = null;
        target.tvCorrect = null;
        target.iv = null;
    }
}
