/*
 * Connects a NotePopupMenuFragment to its view. Three TextViews are looked up and typed in one
 * step, while the background view is looked up, cast to ConstraintLayout and given a click
 * listener that calls clickHideNotePopupMenu. unbind nulls all four fields and removes that
 * listener.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class NotePopupMenuFragment_ViewBinding implements Unbinder {
  private NotePopupMenuFragment target;

  /**
   * Only the background view carries a listener, so it is the only view kept for unbind.
   */
  private View viewPopupBackground;

  public NotePopupMenuFragment_ViewBinding(final NotePopupMenuFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the ID is missing or the view is not a TextView.
    target.tvCopy = Utils.findRequiredViewAsType(source, R.id.tv_viewer_note_popup_menu_copy, "field 'tvCopy'", TextView.class);
    target.tvLine = Utils.findRequiredViewAsType(source, R.id.tv_viewer_note_popup_menu_line, "field 'tvLine'", TextView.class);
    target.tvNote = Utils.findRequiredViewAsType(source, R.id.tv_viewer_note_popup_menu_note, "field 'tvNote'", TextView.class);
    // The background needs both a field and a click handler, hence the separate find and cast
    // steps.
    view = Utils.findRequiredView(source, R.id.bg_note_popup_menu, "field 'bgNotePopupMenu' and method 'clickHideNotePopupMenu'");
    target.bgNotePopupMenu = Utils.castView(view, R.id.bg_note_popup_menu, "field 'bgNotePopupMenu'", ConstraintLayout.class);
    viewPopupBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickHideNotePopupMenu();
      }
    });
  }

  @Override
  public void unbind() {
    NotePopupMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCopy = null;
    target.tvLine = null;
    target.tvNote = null;
    target.bgNotePopupMenu = null;

    viewPopupBackground.setOnClickListener(null);
    viewPopupBackground = null;
  }
}
