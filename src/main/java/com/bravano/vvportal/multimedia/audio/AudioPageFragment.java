/*
 * Shows either the course cover or a scrolling list of subtitle lines, never both: with no lines
 * the cover is visible, otherwise the list replaces it. The activity pushes the cover, the
 * subtitle and the index of the line being heard. The cover is kept in a field so one pushed
 * before the views exist is applied in onCreateView, which also asks the activity for what it has
 * stored. A list position is also an index into the subtitle items, so a tap seeks to that item's
 * start time.
 */
package com.bravano.vvportal.multimedia.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.lrc.LrcLine;
import com.bravano.vvportal.multimedia.subtitle.Subtitle;
import com.bravano.vvportal.multimedia.subtitle.SubtitleItem;
import com.bravano.vvportal.recyclerview.viewholder.LrcViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio page of the player: the course cover, and, when the lesson has a subtitle, its lines
 * scrolling with the playback (the line being heard is highlighted; a tap plays from a line).
 */
public class AudioPageFragment extends BaseFragment implements LrcViewHolder.LrcClickListener {

    private MultimediaActivity activity;
    private ImageView cover;
    private RecyclerView lines;
    private LinearLayoutManager layoutManager;
    /**
     * Display lines and the subtitle items they came from; both are filled and cleared together,
     * so they always have the same length and order.
     */
    private final List<LrcLine> lrc = new ArrayList<>();
    private final List<SubtitleItem> cues = new ArrayList<>();
    /**
     * Index of the highlighted line, -1 for none; reset whenever the lines are replaced or
     * cleared.
     */
    private int current = -1;
    private Bitmap coverBitmap;

    public static AudioPageFragment newInstance() {
        return new AudioPageFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a MultimediaActivity; the cast fails with a ClassCastException
        // otherwise.
        activity = (MultimediaActivity) getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_page, container, false);
        cover = root.findViewById(R.id.iv_audio_page_cover);
        lines = root.findViewById(R.id.rv_audio_page_lrc);
        layoutManager = new LinearLayoutManager(inflater.getContext());
        lines.setLayoutManager(layoutManager);
        lines.setAdapter(new LrcAdapter());
        // Applies a cover pushed before the view existed.
        if (coverBitmap != null) cover.setImageBitmap(coverBitmap);
        // Called last, once the views and the adapter exist, so the cover and subtitle the
        // activity hands back can be drawn at once.
        activity.onAudioPageReady(this);
        return root;
    }

    public void showCover(Bitmap bitmap) {
        coverBitmap = bitmap;
        if (cover != null) cover.setImageBitmap(bitmap);
    }

    /** The lesson's subtitle: its lines replace the cover. */
    public void showSubtitle(Subtitle subtitle) {
        lrc.clear();
        cues.clear();
        // The subtitle and its items list must not be null here; each item adds one cue and one
        // line with its text.
        for (SubtitleItem item : subtitle.items) {
            cues.add(item);
            lrc.add(new LrcLine(item.text));
        }
        current = -1;
        refresh();
    }

    public void clearSubtitle() {
        lrc.clear();
        cues.clear();
        current = -1;
        refresh();
    }

    /** The line heard now. */
    public void highlightLine(int index) {
        // Out-of-range indices and the line already highlighted are ignored; e.g. with 5 lines,
        // index 5 or -1 returns at once.
        if (index < 0 || index >= lrc.size() || index == current) return;
        // Only the old and the new line change their flag, so at most one line is current.
        if (current >= 0 && current < lrc.size()) lrc.get(current).isCurrent = false;
        lrc.get(index).isCurrent = true;
        current = index;
        if (lines != null) {
            lines.getAdapter().notifyDataSetChanged();
            // Every row is rebound, then the current line is placed a third of the list's height
            // below its top; e.g. a list 900 px high puts it 300 px down.
            layoutManager.scrollToPositionWithOffset(index, lines.getHeight() / 3);
        }
    }

    private void refresh() {
        // Before onCreateView there are no views to update.
        if (lines == null) return;
        boolean hasLines = !lrc.isEmpty();
        lines.setVisibility(hasLines ? View.VISIBLE : View.GONE);
        cover.setVisibility(hasLines ? View.GONE : View.VISIBLE);
        lines.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onLrcClick(int position) {
        // Positions outside the cue list are ignored.
        if (position >= 0 && position < cues.size()) {
            activity.seekTo(cues.get(position).startTime);
        }
    }

    private class LrcAdapter extends RecyclerView.Adapter<LrcViewHolder> {
        @NonNull
        @Override
        public LrcViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_lrc, parent, false);
            return new LrcViewHolder(v, AudioPageFragment.this);
        }

        @Override
        public void onBindViewHolder(@NonNull LrcViewHolder holder, int position) {
            holder.bind(lrc.get(position), position, false);
        }

        @Override
        public int getItemCount() {
            return lrc.size();
        }
    }
}
