/*
 * Builds a plain ListView of numbered chapter labels from the serialized reader state in its
 * arguments, and forwards taps to the listener supplied by the hosting EPubXActivity. The fragment
 * keeps no state of its own; onCreateView rebuilds everything.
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

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.state.EPubXState;

import java.util.ArrayList;
import java.util.List;

/**
 * The chapter list of the EPUB reader's menu: each chapter in reading order; a tap opens it at
 * its start.
 */
public class CatalogueFragment extends Fragment {

    /** Jump code of a jump to a chapter at a share of it. */
    private static final int GOTO_CHAPTER = 2;

    /** Opens a chapter at percent (in 1/100000) of it. */
    public interface JumpListener {
        void onJump(int chapterId, int percent, int gotoType);
    }

    public static CatalogueFragment newInstance(EPubXState state) {
        Bundle args = new Bundle();
        args.putSerializable("epubState", state);
        CatalogueFragment fragment = new CatalogueFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EPubXState state = (EPubXState) requireArguments().getSerializable("epubState");
        // Missing state gives zero chapters and an empty list rather than a crash.
        int chapters = state == null ? 0 : state.totalChapters;
        List<String> labels = new ArrayList<>();
        // Labels are 1-based, so row position 0 shows chapter 1; the click handler adds 1 to turn
        // a row position back into a chapter id.
        for (int i = 1; i <= chapters; i++) {
            labels.add(getString(R.string.ui1_epub_chapter, i));
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) ->
                ((EPubXActivity) requireActivity()).getCatalogueListener().onJump(position + 1, 0, GOTO_CHAPTER));
        return list;
    }
}
