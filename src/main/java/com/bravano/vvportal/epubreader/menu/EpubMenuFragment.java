/*
 * Builds its layout in code: a row of three equal-width tab buttons above a FrameLayout that holds
 * one child fragment at a time. Each tab keeps a factory rather than a fragment, so every tap
 * creates a fresh page from the same state and replaces whatever page was showing.
 */
package com.bravano.vvportal.epubreader.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.activity.state.EPubXState;

/**
 * The menu of the EPUB reader: its contents, its chapters and the user's notes, one page at a
 * time. The reader dismisses it once a jump is made.
 */
public class EpubMenuFragment extends DialogFragment {

    private FrameLayout content;
    private EPubXState state;

    public static EpubMenuFragment newInstance(EPubXState state) {
        Bundle args = new Bundle();
        args.putSerializable("epubState", state);
        EpubMenuFragment fragment = new EpubMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        state = (EPubXState) requireArguments().getSerializable("epubState");
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout tabs = new LinearLayout(inflater.getContext());
        // Width 0 with weight 1 splits the row evenly, so each of the three tabs takes a third.
        tabs.addView(tab(inflater, R.string.ui1_epub_menu_contents, () -> TocFragment.newInstance(state)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(tab(inflater, R.string.ui1_epub_menu_chapters, () -> CatalogueFragment.newInstance(state)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(tab(inflater, R.string.ui1_epub_menu_notes, () -> NoteListFragment.newInstance(state)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(tabs);
        content = new FrameLayout(inflater.getContext());
        // A generated id gives the container a unique id for the child fragment manager to target,
        // since replace needs a container that has an id.
        content.setId(View.generateViewId());
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // On recreation the child fragment manager restores the last page itself, so adding the
        // default contents page again would stack a duplicate on top.
        if (savedInstanceState == null) {
            show(TocFragment.newInstance(state));
        }
        return root;
    }

    private interface PageFactory {
        Fragment create();
    }

    private Button tab(LayoutInflater inflater, int label, PageFactory page) {
        Button button = new Button(inflater.getContext());
        button.setText(label);
        button.setOnClickListener(v -> show(page.create()));
        return button;
    }

    private void show(Fragment page) {
        // replace removes the current page before adding the new one. commit schedules the change
        // rather than applying it at once, so the new page is not attached when show returns.
        getChildFragmentManager().beginTransaction().replace(content.getId(), page).commit();
    }
}
