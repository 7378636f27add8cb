/*
 * Attaches debounced click listeners for the three share-sheet buttons to a ShareNoteFragment. The
 * friend and life image views call shareNoteInFriend and shareNoteInLife, and the cancel text
 * calls cancelShare. No view is stored in the fragment itself, so unbind only removes the three
 * listeners and the held references.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class ShareNoteFragment_ViewBinding implements Unbinder {
  private ShareNoteFragment target;

  /**
   * Each button view is kept solely so unbind can detach its listener.
   */
  private View viewShareFriend;

  private View viewShareLife;

  private View viewShareCancel;

  public ShareNoteFragment_ViewBinding(final ShareNoteFragment target, View source) {
    this.target = target;

    View view;
    // Throws when the button ID is missing from source; the string names the method for the error
    // message.
    view = Utils.findRequiredView(source, R.id.iv_viewer_note_share_weixin_friend, "method 'shareNoteInFriend'");
    viewShareFriend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.shareNoteInFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_viewer_note_share_weixin_life, "method 'shareNoteInLife'");
    viewShareLife = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.shareNoteInLife();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_note_share_cancel, "method 'cancelShare'");
    viewShareCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelShare();
      }
    });
  }

  @Override
  public void unbind() {
    ShareNoteFragment target = this.target;
    // Guards against a second unbind, which would otherwise dereference the already nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewShareFriend.setOnClickListener(null);
    viewShareFriend = null;
    viewShareLife.setOnClickListener(null);
    viewShareLife = null;
    viewShareCancel.setOnClickListener(null);
    viewShareCancel = null;
  }
}
