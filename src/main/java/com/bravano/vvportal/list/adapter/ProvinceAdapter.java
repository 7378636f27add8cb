/*
 * Shows a caller-supplied string array, one row per element, and gives every row holder the same
 * select listener and the same isCN flag. The array itself is kept, not copied, so an element the
 * caller changes shows on the next bind.
 */
package com.bravano.vvportal.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.recyclerview.viewholder.ProvinceHolder;

/**
 * The choice list of the province and blood type pickers: one row per value; in blood-type mode ({@code isCN})
 * each value is shown through the blood-type label.
 */
public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceHolder> {
    private final LayoutInflater inflater;
    private final String[] values;
    private final ProvinceHolder.ProvinceSelectListener listener;
    private final boolean isCN;

    public ProvinceAdapter(Context context, String[] values, ProvinceHolder.ProvinceSelectListener listener, boolean isCN) {
        this.inflater = LayoutInflater.from(context);
        this.values = values;
        this.listener = listener;
        this.isCN = isCN;
    }

    @Override
    public ProvinceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProvinceHolder(inflater.inflate(R.layout.holder_province, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(ProvinceHolder holder, int position) {
        // The holder, not the adapter, decides how isCN changes the label.
        holder.bind(values[position], isCN);
    }

    @Override
    public int getItemCount() {
        // A null array yields no rows instead of throwing, so onBindViewHolder never indexes it.
        return values == null ? 0 : values.length;
    }
}
