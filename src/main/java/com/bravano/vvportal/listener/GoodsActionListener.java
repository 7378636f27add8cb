/*
 * The goods tap carries its channel, a flag and a position, openGoods adds a url to the goods, and
 * onBuy carries nothing.
 */
package com.bravano.vvportal.listener;

import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;

/**
 * Receives the actions of goods cells: a goods item tapped, its package opened, or a purchase.
 */
public interface GoodsActionListener {

    void onGoodsClick(Channel channel, ChapterInfo goods, boolean below, int position);

    void openGoods(ChapterInfo goods, String url);

    void onBuy();
}
