/*
 * Binds the fragment's views and routes clicks on the commit button, the quit button and the root
 * view through DebouncingOnClickListener to onCommit, onQuitClick and onRootClick. It keeps its
 * own references to those three views so unbind can still remove the listeners after the
 * fragment's fields are set to null.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.customview.FlowLayout;

public class QuestionPaperFragment_ViewBinding implements Unbinder {
    private QuestionPaperFragment target;

    /**
     * Private references used only by unbind; the root view has no field on the fragment, so
     * rootView is its only handle.
     */
    private View commitView;
    private View quitView;
    private View rootView;

    /**
     * Each required lookup throws if its id is absent; the message names the field or method that
     * needed it.
     */
    public QuestionPaperFragment_ViewBinding(final QuestionPaperFragment target, View source) {
        this.target = target;

        target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout_question_paper, "field 'mFlowLayout'", FlowLayout.class);
        target.rlSelection = Utils.findRequiredView(source, R.id.rl_question_paper_selection, "field 'rlSelection'");
        target.rlBlank = Utils.findRequiredView(source, R.id.rl_question_paper_blank, "field 'rlBlank'");
        target.et = Utils.findRequiredViewAsType(source, R.id.et_question_paper, "field 'et'", EditText.class);

        View viewOnCommit = Utils.findRequiredView(source, R.id.btn_blank_commit_question_pager, "field 'btnCommit' and method 'onCommit'");
        target.btnCommit = viewOnCommit;
        commitView = viewOnCommit;
        viewOnCommit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCommit();
            }
        });

        View viewOnQuitClick = Utils.findRequiredView(source, R.id.btn_quit_question_paper, "field 'btnQuit' and method 'onQuitClick'");
        target.btnQuit = viewOnQuitClick;
        quitView = viewOnQuitClick;
        viewOnQuitClick.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onQuitClick();
            }
        });

        // The root view is bound only for its click method, so it is not assigned to any fragment
        // field.
        View viewOnRootClick = Utils.findRequiredView(source, R.id.root_fragment_question_paper, "method 'onRootClick'");
        rootView = viewOnRootClick;
        viewOnRootClick.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRootClick();
            }
        });
    }

    /**
     * Calling this twice throws. It clears the fragment fields and then removes the listeners,
     * which hold a reference to target.
     */
    @Override
    public void unbind() {
        QuestionPaperFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFlowLayout = null;
        target.rlSelection = null;
        target.rlBlank = null;
        target.et = null;
        target.btnCommit = null;
        target.btnQuit = null;

        commitView.setOnClickListener(null);
        commitView = null;
        quitView.setOnClickListener(null);
        quitView = null;
        rootView.setOnClickListener(null);
        rootView = null;
    }
}
