/*
 * Copies the per-chapter notes from the serialized reader state into its own list, flattens them
 * into rows and shows each row as a chapter name plus note text. A parallel list of index pairs
 * maps each row back to its chapter and note, so a tap posts a JumpNoteEvent with that note's
 * chapter and anchor. While its view exists, it listens for DeleteNoteEvent on the main thread,
 * removes matching notes and rebuilds the rows.
 */
package com.bravano.vvportal.epubreader.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.epub.event.DeleteNoteEvent;
import com.bravano.vvportal.epub.event.JumpNoteEvent;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterNotes;
import com.bravano.vvportal.epubx.activity.pageinfo.NoteItem;
import com.bravano.vvportal.epubx.activity.state.EPubXState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes page of the EPUB reader's menu: the user's highlighted passages with their notes,
 * chapter by chapter; a tap opens the passage. A note deleted elsewhere leaves the list.
 */
public class NoteListFragment extends Fragment {

    /** The reader's side of the note list (NoteContract.NoteListener is one). */
    public interface Callback {
    }

    private final List<ChapterNotes> chapters = new ArrayList<>();
    /**
     * Each entry is {chapter index, note index} into chapters. Entry p matches adapter row p
     * because fill adds both in the same loop; with two notes in chapter 0 and one in chapter 1,
     * row 2 is {1, 0}.
     */
    private final List<int[]> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static NoteListFragment newInstance(EPubXState state) {
        Bundle args = new Bundle();
        args.putSerializable("epubState", state);
        NoteListFragment fragment = new NoteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** Closes the reader's menu the note list is shown in. */
    public static void close(FragmentManager fm) {
        // Finds the menu by its tag; if nothing with that tag is shown, or what is found is not a
        // dialog, the call does nothing.
        Fragment menu = fm.findFragmentByTag("tag_frag_epub_menu");
        if (menu instanceof DialogFragment) {
            ((DialogFragment) menu).dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EPubXState state = (EPubXState) requireArguments().getSerializable("epubState");
        // Cleared first because onCreateView runs again whenever the view is recreated, which
        // would otherwise append every note twice.
        chapters.clear();
        if (state != null && state.chapterNotes != null) {
            chapters.addAll(state.chapterNotes);
        }
        // Uses the two-line layout but fills only its first line, text1, with the label.
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>());
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(adapter);
        fill();
        list.setOnItemClickListener((parent, view, position, id) -> {
            int[] row = rows.get(position);
            ChapterNotes chapter = chapters.get(row[0]);
            NoteItem note = chapter.notes.get(row[1]);
            EventBus.getDefault().post(new JumpNoteEvent(chapter.chapterNum, note.altTag));
        });
        // Registered here and unregistered in onDestroyView, so deletions arrive only while the
        // list's view exists.
        EventBus.getDefault().register(this);
        return list;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void fill() {
        rows.clear();
        List<String> labels = new ArrayList<>();
        for (int c = 0; c < chapters.size(); c++) {
            ChapterNotes chapter = chapters.get(c);
            for (int n = 0; n < chapter.notes.size(); n++) {
                NoteItem note = chapter.notes.get(n);
                rows.add(new int[]{c, n});
                // Shows the user's note text when it is present and otherwise the autoValue text,
                // so a note left empty still gets a readable label.
                String text = note.value != null && !note.value.isEmpty() ? note.value : note.autoValue;
                labels.add(chapter.chapterName + ": " + text);
            }
        }
        adapter.clear();
        adapter.addAll(labels);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteNoteEvent(DeleteNoteEvent event) {
        for (ChapterNotes chapter : chapters) {
            if (chapter.chapterNum != event.getChapterNum()) continue;
            // Walks backwards so that removing an index does not shift the notes still waiting to
            // be checked.
            for (int i = chapter.notes.size() - 1; i >= 0; i--) {
                if (chapter.notes.get(i).altTag != null && chapter.notes.get(i).altTag.equals(event.getAltTag())) {
                    chapter.notes.remove(i);
                }
            }
        }
        fill();
    }
}
