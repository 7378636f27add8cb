/*
 * Sends clicks anywhere on the item to onQuestionItemClick, passing the clicked view back as a
 * QuestionSelectionItem, and resolves the two color resources into the item's fields. unbind
 * removes the listener.
 */
package com.bravano.vvportal.viewer.questionbank;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class QuestionSelectionItem_ViewBinding implements Unbinder {
    private QuestionSelectionItem target;

    private View clickView;

    public QuestionSelectionItem_ViewBinding(final QuestionSelectionItem target, View source) {
        this.target = target;

        // The source view is the item itself, so it is the click target.
        View clickView = source;
        this.clickView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // castParam throws if the clicked view is not a QuestionSelectionItem.
                target.onQuestionItemClick(Utils.castParam(view, "doClick", 0, "onQuestionItemClick", 0, QuestionSelectionItem.class));
            }
        });

        // Colors are resolved against the item's own context.
        Context context = source.getContext();
        target.COLOR_SELECT = ContextCompat.getColor(context, R.color.question_item_select);
        target.COLOR_DEF = ContextCompat.getColor(context, R.color.question_item_def);
    }

    @Override
    public void unbind() {
        QuestionSelectionItem target = this.target;
        // A second unbind throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        clickView.setOnClickListener(null);
        clickView = null;
    }
}
