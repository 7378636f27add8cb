/*
 * Popup menu fragment holding copy, line and note text views plus a background layout.
 * NotePopupMenuFragment_ViewBinding fills in all four and routes background taps to
 * clickHideNotePopupMenu.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;

public class NotePopupMenuFragment extends BaseFragment {

    @BindView(R.id.tv_viewer_note_popup_menu_copy)
    public TextView tvCopy;

    @BindView(R.id.tv_viewer_note_popup_menu_line)
    public TextView tvLine;

    @BindView(R.id.tv_viewer_note_popup_menu_note)
    public TextView tvNote;

    @BindView(R.id.bg_note_popup_menu)
    public ConstraintLayout bgNotePopupMenu;

    @Override
    protected void onAttachContext(Context context) {
        throw new AbstractMethodError();
    }

    /**
     * Invoked through the binding's debounced listener on bg_note_popup_menu.
     */
    @OnClick(R.id.bg_note_popup_menu)
    public void clickHideNotePopupMenu() {
        throw null;
    }
}
