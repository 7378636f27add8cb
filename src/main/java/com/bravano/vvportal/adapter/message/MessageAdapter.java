/*
 * Shows a RecyclerView of ContentItem rows: setData copies the caller's list and redraws
 * everything, and updateItem later marks one row read in place. When the list is empty the adapter
 * reports a single row of the empty type, so the notice holder is created and bound instead of
 * messages. Otherwise every row is a MessageViewHolder that gets the shared listener and the cover
 * size read once from resources.
 */
package com.bravano.vvportal.adapter.message;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.recyclerview.viewholder.MessageViewHolder;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's message list: one row per message with its attachment, or, with no messages, one notice row.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_MESSAGE = 1;
    /** NoPurchaseHolder's notice for "no messages". */
    private static final int EMPTY_FLAG_MESSAGE = 1;

    private final LayoutInflater inflater;
    private final MessageViewHolder.MessageActionListener listener;
    private final NoPurchaseHolder.HeightProvider heightProvider;
    private final int coverWidth;
    private final int coverHeight;
    /**
     * Holds the same ContentItem objects as the list given to setData, so the readState change
     * made by updateItem is seen by anyone else holding those objects.
     */
    private final List<ContentItem> data = new ArrayList<>();

    public MessageAdapter(Context context, MessageViewHolder.MessageActionListener listener,
                          NoPurchaseHolder.HeightProvider heightProvider) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.heightProvider = heightProvider;
        Resources res = context.getResources();
        coverWidth = res.getDimensionPixelSize(R.dimen.ui2_msg_cover_width);
        coverHeight = res.getDimensionPixelSize(R.dimen.ui2_msg_cover_height);
    }

    public void setData(List<ContentItem> items) {
        data.clear();
        // A null list is treated like an empty one, which leaves just the notice row.
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    /** The message at the position was read (here or in another message list): it is redrawn as read. */
    public void updateItem(int position) {
        // Out-of-range positions are ignored, which includes the notice row's position 0 when data
        // is empty.
        if (position >= 0 && position < data.size()) {
            data.get(position).readState = 2;
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.isEmpty() ? TYPE_EMPTY : TYPE_MESSAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new NoPurchaseHolder(inflater.inflate(R.layout.holder_no_purchase, parent, false), heightProvider);
        }
        return new MessageViewHolder(inflater.inflate(R.layout.holder_message, parent, false), listener,
                coverWidth, coverHeight);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, picks the binding; a message holder is only
        // created while data is non-empty, so data.get stays in range.
        if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).setEmptyState(EMPTY_FLAG_MESSAGE, false);
        } else {
            ((MessageViewHolder) holder).bind(data.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // With no data the count is 1, and position 0 binds the notice without reading data.
        return data.isEmpty() ? 1 : data.size();
    }
}
