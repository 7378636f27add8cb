/*
 * Shows a category as a cover image with its name and book count. The cover size comes from
 * ViewConfig once, in the constructor. bind builds the image URL with ImageHelper from the item's
 * host, app id, folder and level, then loads it. Only a tap on the cover forwards the channel and
 * item from the last bind to the listener.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.Channel;

public class CategoryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private BookAttribute item;
    private Channel block;
    private NetworkImageView coverView;
    private TextView nameText;
    private TextView countText;
    private final ViewConfig viewConfig;
    private final BookActionListener listener;

    public CategoryImageViewHolder(View itemView, ViewConfig viewConfig, BookActionListener listener) {
        super(itemView);
        this.viewConfig = viewConfig;
        this.listener = listener;
        bindViews(itemView);
        setupCoverSize();
    }

    private void bindViews(View itemView) {
        coverView = itemView.findViewById(R.id.iv_category_img);
        nameText = itemView.findViewById(R.id.tv_category_img_name);
        countText = itemView.findViewById(R.id.tv_category_img_count);
    }

    private void setupCoverSize() {
        // Only the cover is clickable, not the whole row.
        coverView.setOnClickListener(this);
        // The layout params are changed in place at construction; every bind reuses the same size.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = viewConfig.coverWidth;
        params.height = viewConfig.coverHeight;
    }

    public void bind(final int position, final BookAttribute item, Channel block) {
        this.item = item;
        this.block = block;
        String url = ImageHelper.getCategoryImageUrl(item.host, item.appId, item.imageFolder, item.imageLevel);
        ImageHelper.loadNetworkImage(coverView, url);
        nameText.setText(item.name);
        // Converted to a String so setText does not take the int as a resource id.
        countText.setText(String.valueOf(item.count));
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps are ignored; before any bind, block and item are null.
        if (listener != null) {
            listener.onCategoryClick(block, item);
        }
    }
}
