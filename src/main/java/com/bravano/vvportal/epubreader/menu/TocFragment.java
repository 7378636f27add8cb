/*
 * Turns the state's chapter titles into an indented list and, on a tap, hands the tapped entry's
 * index and anchor to the contents listener of the hosting EPubXActivity. The click handler
 * captures the same entries list the labels were built from, so row position p maps to
 * entries.get(p).
 */
package com.bravano.vvportal.epubreader.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.model.TocItem;
import com.bravano.vvportal.epubx.activity.pageinfo.ChapterTitle;
import com.bravano.vvportal.epubx.activity.state.EPubXState;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents page of the EPUB reader's menu: a tap opens the entry's chapter (at its
 * anchor) through the reader.
 */
public class TocFragment extends Fragment {

    /** Opens a contents entry. */
    public interface OnTocItemClickListener {
        void onTocItemClick(TocItem tocItem);
    }

    public static TocFragment newInstance(EPubXState state) {
        Bundle args = new Bundle();
        args.putSerializable("epubState", state);
        TocFragment fragment = new TocFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EPubXState state = (EPubXState) requireArguments().getSerializable("epubState");
        // Missing state yields an empty list, so nothing is shown and no tap can occur.
        List<ChapterTitle> entries = state == null ? new ArrayList<>() : state.chapterTitles;
        List<String> labels = new ArrayList<>();
        for (ChapterTitle entry : entries) {
            StringBuilder label = new StringBuilder();
            // Nested entries are indented by their depth.
            for (int i = 0; i < entry.level; i++) label.append("    ");
            // Four spaces per level, so an entry at level 2 gets eight leading spaces before its
            // title.
            labels.add(label.append(entry.title).toString());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ChapterTitle entry = entries.get(position);
            EPubXActivity reader = (EPubXActivity) requireActivity();
            // Builds a new TocItem on each tap from the entry's index and anchor. The cast assumes
            // the host activity is an EPubXActivity.
            reader.getTocListener().onTocItemClick(new TocItem(entry.index, entry.anchor));
        });
        return list;
    }
}
