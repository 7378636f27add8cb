/*
 * Wires a NoteDialogueFragment to its inflated view. The constructor looks up two required
 * TextViews by ID and stores them in the fragment's fields, then routes their clicks to
 * clickNoteJump and clickNoteDelete. unbind reverses all of this and may run only once per
 * binding.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class NoteDialogueFragment_ViewBinding implements Unbinder {
  private NoteDialogueFragment target;

  /**
   * Kept so unbind can remove the click listener from the same view it was set on.
   */
  private View viewNoteJump;

  private View viewNoteDelete;

  public NoteDialogueFragment_ViewBinding(final NoteDialogueFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the ID is absent from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_viewer_note_jump, "field 'mNoteTitle' and method 'clickNoteJump'");
    target.mNoteTitle = Utils.castView(view, R.id.tv_viewer_note_jump, "field 'mNoteTitle'", TextView.class);
    viewNoteJump = view;
    // The debouncing listener drops a click that follows another before the main thread re-enables
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickNoteJump();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_viewer_note_delete, "field 'mNoteCancel' and method 'clickNoteDelete'");
    target.mNoteCancel = Utils.castView(view, R.id.tv_viewer_note_delete, "field 'mNoteCancel'", TextView.class);
    viewNoteDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickNoteDelete();
      }
    });
  }

  @Override
  public void unbind() {
    NoteDialogueFragment target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoteTitle = null;
    target.mNoteCancel = null;

    viewNoteJump.setOnClickListener(null);
    viewNoteJump = null;
    viewNoteDelete.setOnClickListener(null);
    viewNoteDelete = null;
  }
}
