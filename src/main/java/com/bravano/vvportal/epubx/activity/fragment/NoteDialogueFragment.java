/*
 * A full-screen dialog for one note, offering to jump to it or delete it. The chapter number, alt
 * tag and list position come in as arguments and are read into fields in onCreateView. Each label
 * posts an EventBus event carrying them. A delete is acted on only by the page fragment whose
 * presenter shows that chapter, and a tap on the dialog background dismisses it.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.epub.event.DeleteNoteEvent;
import com.bravano.vvportal.epub.event.JumpNoteEvent;

import org.greenrobot.eventbus.EventBus;

public class NoteDialogueFragment extends ContextFragment {

    @BindView(R.id.tv_note_jump)
    public TextView mNoteTitle;

    @BindView(R.id.tv_note_delete)
    public TextView mNoteCancel;

    private Unbinder unbinder;

    /**
     * Filled from the arguments in onCreateView; the two click handlers send them on.
     */
    public int chapterNum;
    public String altTag;
    public int itemPosition;

    public static NoteDialogueFragment newInstance(int chapterNum, String altTag, int itemPosition) {
        Bundle arguments = new Bundle();
        arguments.putInt("NOTE_CHAPTER_NUM", chapterNum);
        arguments.putString("NOTE_ALT_TAG", altTag);
        arguments.putInt("NOTE_ITEM_POSITION", itemPosition);
        NoteDialogueFragment fragment = new NoteDialogueFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentHelper.setupDialog(this, true);

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_note_dialogue_box, container, false);

        unbinder = ButterKnife.bind(this , root);

        Bundle args = getArguments();
        chapterNum = args.getInt("NOTE_CHAPTER_NUM");
        altTag = args.getString("NOTE_ALT_TAG");
        itemPosition = args.getInt("NOTE_ITEM_POSITION");

        // Taps on the background outside the two labels dismiss the dialog. Taps on the labels go
        // to their own click handlers instead.
        root.setOnClickListener(view -> {
            dismiss();
        });

        return root;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏
        setStyle(1, R.style.dialog_fragment_theme_full_screen);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unbinding removes the label click handlers along with the view fields.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.tv_note_jump)
    public void clickNoteJump() {
        // Posts the note's chapter and alt tag so the reader can jump to the note.
        EventBus.getDefault().post(new JumpNoteEvent(chapterNum, altTag));
    }

    @OnClick(R.id.tv_note_delete)
    public void clickNoteDelete() {
        // Every page fragment receives this. The one showing chapterNum removes the note tagged
        // altTag.
        EventBus.getDefault().post(new DeleteNoteEvent(chapterNum, altTag, itemPosition));
    }

}
