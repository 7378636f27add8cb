/*
 * Builds a plain ListView in code from the host BookActivity's bookState: a close row first, then
 * one row per contents entry, then one per bookmark. The pages list is filled in the same order,
 * so row n after the close row opens pages.get(n - 1). Choices go back by casting the activity to
 * ViewerActions.Callback and MenuListener.Callback.
 */
package com.bravano.vvportal.reader.core.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.activity.model.TocItem;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.book.state.ViewerState;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a page book viewer: the book's contents and the user's bookmarks, each opening
 * its page, and closing the viewer. Closing the menu puts the toolbar and page back.
 */
public class ViewerMenuFragment extends DialogFragment {

    private final List<Integer> pages = new ArrayList<>();

    public static ViewerMenuFragment newInstance() {
        return new ViewerMenuFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.ui1_viewer_close));
        ViewerState state = ((BookActivity) requireActivity()).bookState;
        // Cleared because onCreateView runs again whenever the view is rebuilt; leftover entries
        // would shift every page.
        pages.clear();
        if (state != null && state.catalog != null) {
            for (TocItem item : state.catalog) {
                pages.add(item.chapterId);
                // An entry shows its anchor, or the page label for its chapterId when the anchor
                // is null or empty.
                labels.add(item.anchor != null && !item.anchor.isEmpty() ? item.anchor
                        : getString(R.string.ui1_viewer_page, item.chapterId));
            }
        }
        if (state != null && state.bookmarks != null) {
            for (Integer page : state.bookmarks) {
                pages.add(page);
                labels.add(getString(R.string.ui1_viewer_bookmark_page, page));
            }
        }
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Example: two contents entries and a bookmark on page 15 give rows [close, entry,
            // entry, bookmark]; row 3 opens pages.get(2), which is page 15.
            if (position == 0) {
                dismiss();
                ((ViewerActions.Callback) requireActivity()).closeViewer();
            } else {
                // The viewer dismisses the menu and turns to the page.
                ((MenuListener.Callback) requireActivity()).onMenuOpen(pages.get(position - 1));
            }
        });
        return list;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity may be null, or not a callback, by the time the dialog is dismissed, so it
        // is checked before the cast.
        if (getActivity() instanceof MenuListener.Callback) {
            ((MenuListener.Callback) getActivity()).resetToolBarAndPage();
        }
    }
}
