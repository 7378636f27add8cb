/*
 * A recommend row with matchCoverHeight fixed to true. Slots two and three get fixed square-size
 * covers, and the container takes the first item's height.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;

import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.listener.GoodsActionListener;

public class RecommendSquareViewHolder extends RecommendViewHolder {
    public RecommendSquareViewHolder(View itemView, ViewConfig sizeConfig, GoodsActionListener listener, int position) {
        super(itemView, sizeConfig, listener, true, position);
    }
}
