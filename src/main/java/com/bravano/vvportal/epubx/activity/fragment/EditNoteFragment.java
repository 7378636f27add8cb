/*
 * A note editor that shows the automatically captured passage next to an editable user note. It
 * reads the note's identity and texts from its arguments and locks the screen orientation while it
 * is open. It reports the outcome only as EventBus events, cancel or finish, which carry the
 * chapter and alt tag so the matching page fragment can act.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.epub.event.CancelEditNoteEvent;
import com.bravano.vvportal.epub.event.FinishNoteEvent;
import com.bravano.vvportal.helper.ViewHelper;

import org.greenrobot.eventbus.EventBus;

public class EditNoteFragment extends BaseFragment {

    @BindView(R.id.tv_viewer_auto_note_show)
    public TextView mAutoNote;

    @BindView(R.id.et_note_edit)
    public EditText mUserNote;

    private Unbinder unbinder;

    /**
     * Identity and content of the note: filled from the arguments in onCreateView and sent with
     * the cancel and finish events.
     */
    public int chapterNum;
    public String altTag;
    public int noteId;
    public int startPos;
    public int endPos;
    public String color;
    public String autoNoteText;
    public String userNoteText;
    public boolean isTrueDel;
    public boolean isLand;

    /**
     * Each value is stored under the key that onCreateView reads it back from. altTag, colour and
     * both texts may be null.
     */
    public static EditNoteFragment newInstance(int chapterNum, int noteId, String altTag, int startPos, int endPos, String color, String autoNoteText, String userNoteText, boolean isTrueDel, boolean isLand) {
        Bundle arguments = new Bundle();
        arguments.putInt("NOTE_CHAPTER_NUM", chapterNum);
        arguments.putInt("NOTE_ID", noteId);
        arguments.putString("NOTE_ALT_TAG", altTag);
        arguments.putInt("NOTE_START_POS", startPos);
        arguments.putInt("NOTE_END_POS", endPos);
        arguments.putString("NOTE_COLOR", color);
        arguments.putString("AUTO_NOTE_TEXT", autoNoteText);
        arguments.putString("USER_NOTE_TEXT", userNoteText);
        arguments.putBoolean("IS_TRUE_DEL", isTrueDel);
        arguments.putBoolean("IS_LAND", isLand);
        EditNoteFragment fragment = new EditNoteFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Nothing from the context is needed here.
     */
    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_note_edit, container, false);
        unbinder = ButterKnife.bind(this , root);

        // The arguments must be present; this assumes the fragment was made through newInstance.
        Bundle args = getArguments();

        chapterNum = args.getInt("NOTE_CHAPTER_NUM");
        noteId = args.getInt("NOTE_ID");
        altTag = args.getString("NOTE_ALT_TAG");
        startPos = args.getInt("NOTE_START_POS");
        endPos = args.getInt("NOTE_END_POS");
        color = args.getString("NOTE_COLOR");
        String autoText = args.getString("AUTO_NOTE_TEXT");
        String userText = args.getString("USER_NOTE_TEXT");
        isTrueDel = args.getBoolean("IS_TRUE_DEL");
        isLand = args.getBoolean("IS_LAND");
        // Locks the screen orientation while editing; onDestroy restores it.
        if (isLand) {
            ClickGuard.setLandscape(getActivity());
        } else {
            ClickGuard.setPortrait(getActivity());
        }

        if (autoText != null && !autoText.isEmpty()) {
            // The pattern removes every whitespace character, so "a b\nc" is shown as "abc". If
            // the text is null or empty, autoNoteText stays unset and the view keeps its layout
            // text.
            autoNoteText = autoText.replaceAll("\\s*", "");
            mAutoNote.setText(autoNoteText);
        }

        if (userText != null && !userText.isEmpty()) {
            // If there is no saved note text, the edit box stays as laid out.
            mUserNote.setText(userText);
        }

        ViewHelper.setupTextView(mAutoNote, 5);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("NOTE_CHAPTER_NUM", chapterNum);
        outState.putInt("NOTE_ID", noteId);
        outState.putString("NOTE_ALT_TAG", altTag);
        outState.putInt("NOTE_START_POS", startPos);
        outState.putInt("NOTE_END_POS", endPos);
        outState.putString("NOTE_COLOR", color);
        outState.putString("AUTO_NOTE_TEXT", autoNoteText);
        outState.putString("USER_NOTE_TEXT", userNoteText);
        outState.putBoolean("IS_TRUE_DEL", isTrueDel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClickGuard.restoreOrientation(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Unbinding before the view goes also takes the listeners off the cancel, finish and
        // background views.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnLongClick(R.id.bg_viewer_note_edit)
    public boolean backgroudClick() {
        return true;
    }

    @OnClick(R.id.tv_viewer_note_edit_cancel)
    public void noteCancel() {
        // The page fragment showing chapterNum removes the note on this event only when isTrueDel
        // is set.
        EventBus.getDefault().post(new CancelEditNoteEvent(chapterNum, altTag, isTrueDel));
    }

    @OnClick(R.id.tv_viewer_note_edit_finish)
    public void noteFinish() {
        // Reads the edit box at the moment of the tap. The page fragment showing chapterNum then
        // applies the note style for altTag.
        userNoteText = String.valueOf(mUserNote.getText());
        EventBus.getDefault().post(new FinishNoteEvent(
                chapterNum, noteId, altTag, startPos, endPos, color, autoNoteText, userNoteText, false));
    }

}
