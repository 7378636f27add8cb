/*
 * Binds the note editor's two text views and connects the cancel, finish and background views to
 * the fragment's handler methods. Each lookup fails during binding if the layout lacks the id.
 * unbind clears the fields and takes the listeners off again.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class EditNoteFragment_ViewBinding implements Unbinder {
    private EditNoteFragment noteFragment;

    private View cancelView;
    private View finishView;
    private View backgroundView;

    public EditNoteFragment_ViewBinding(EditNoteFragment noteFragment, View source) {
        this.noteFragment = noteFragment;
        noteFragment.mAutoNote = Utils.findRequiredViewAsType(source, R.id.tv_viewer_auto_note_show, "field 'mAutoNote'", TextView.class);
        noteFragment.mUserNote = Utils.findRequiredViewAsType(source, R.id.et_note_edit, "field 'mUserNote'", EditText.class);

        this.cancelView = Utils.findRequiredView(source, R.id.tv_viewer_note_edit_cancel, "method 'noteCancel'");
        // Debouncing listeners ignore repeated clicks in quick succession. This stops a double tap
        // from posting the cancel event twice.
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                noteFragment.noteCancel();
            }
        });

        this.finishView = Utils.findRequiredView(source, R.id.tv_viewer_note_edit_finish, "method 'noteFinish'");
        // Uses the same debouncing, so the finish event and its note text are posted once per
        // quick double tap.
        finishView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                noteFragment.noteFinish();
            }
        });

        this.backgroundView = Utils.findRequiredView(source, R.id.bg_viewer_note_edit, "method 'backgroudClick'");
        // The fragment's return value decides whether the long press counts as handled.
        backgroundView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return noteFragment.backgroudClick();
            }
        });

    }

    @Override
    public void unbind() {
        EditNoteFragment obj = noteFragment;
        if (obj == null) {
            // Bindings are single-use; a second unbind throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.noteFragment = null;
        // 清内部一级字段引用
        obj.mAutoNote = null;
        obj.mUserNote = null;

        // Removing the listeners means these views no longer call into the fragment once it is
        // unbound.
        cancelView.setOnClickListener(null);
        cancelView = null;
        finishView.setOnClickListener(null);
        finishView = null;
        backgroundView.setOnLongClickListener(null);
        backgroundView = null;
    }

}
