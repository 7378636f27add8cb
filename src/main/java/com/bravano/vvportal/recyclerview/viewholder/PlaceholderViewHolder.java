/*
 * An empty placeholder row; it only wraps the given view and keeps no state.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 展位ViewHolder
 */
public class PlaceholderViewHolder extends RecyclerView.ViewHolder {
    public PlaceholderViewHolder(View v) {
        super(v);
    }

    public void reset() {

    }
}
