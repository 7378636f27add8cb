/*
 * Both the view type and the item count depend only on whether the list is empty, so the two
 * always agree: either every position is a book row or there is exactly one notice row. Book
 * holders get the click listener and cover size given at construction, and the notice holder gets
 * the height provider.
 */
package com.bravano.vvportal.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.model.PurchaseBook;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder;
import com.bravano.vvportal.recyclerview.viewholder.PurchaseBookHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The "my purchases" list: one row per bought book or series, or, with nothing bought, a single full-width
 * notice row (view type 0, which the page's grid spans over all columns).
 */
public class PurchaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keep TYPE_EMPTY at 0, because that is the value the page's grid spans across all columns.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_BOOK = 1;
    /** NoPurchaseHolder's notice for "nothing bought yet". */
    private static final int EMPTY_FLAG_PURCHASE = 0;

    private final LayoutInflater inflater;
    private final PurchaseBookHolder.PurchaseClickListener clickListener;
    private final NoPurchaseHolder.HeightProvider heightProvider;
    /**
     * Passed unchanged to every book holder, together with two trailing flags that are always
     * false.
     */
    private final int coverWidth;
    private final int coverHeight;
    private final List<PurchaseBook> data = new ArrayList<>();

    public PurchaseAdapter(Context context, PurchaseBookHolder.PurchaseClickListener clickListener,
                           NoPurchaseHolder.HeightProvider heightProvider, int coverWidth, int coverHeight) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.heightProvider = heightProvider;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
    }

    public void setData(List<PurchaseBook> items) {
        // Copies the items; null or an empty list leaves the single notice row.
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // No position check is needed: with data every row is a book, and without data the only
        // position is 0.
        return data.isEmpty() ? TYPE_EMPTY : TYPE_BOOK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY) {
            return new NoPurchaseHolder(inflater.inflate(R.layout.holder_no_purchase, parent, false), heightProvider);
        }
        PurchaseBookHolder holder = new PurchaseBookHolder(inflater.inflate(R.layout.holder_purchase_book, parent, false),
                coverWidth, coverHeight, false, false);
        holder.setListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch goes by holder class, which matches the type chosen in getItemViewType, so the
        // cast never meets the other holder.
        if (holder instanceof NoPurchaseHolder) {
            ((NoPurchaseHolder) holder).setEmptyState(EMPTY_FLAG_PURCHASE, false);
        } else {
            ((PurchaseBookHolder) holder).bind(data.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        // With no data the count is 1, not 0, so the notice shows; with 3 books it is 3.
        return data.isEmpty() ? 1 : data.size();
    }
}
