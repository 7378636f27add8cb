/*
 * A RecommendViewHolder whose actions come from a new GoodsActions wrapping host with a null
 * second argument, with false and the position passed through.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.recycler.adapter.GoodsActions;

public class SimpleBannerViewHolder2 extends RecommendViewHolder {
    public SimpleBannerViewHolder2(View itemView, ViewConfig listener, BookActionListener2 host, int position) {
        super(itemView, listener, new GoodsActions(host, null), false, position);
    }
}
