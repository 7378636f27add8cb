/*
 * Forwards each GoodsActionListener callback to BookActionListener2 unchanged. Its only state is
 * the package fixed at construction, which onBuy needs because the buy callback carries no goods
 * of its own.
 */
package com.bravano.vvportal.recycler.adapter;

import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.GoodsActionListener;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;

/**
 * Hands the goods cells' actions to the screen's channel-action listener: a goods tap is a chapter tap, and
 * opening or buying goods is the goods' action, where the screen decides between opening, login and payment.
 */
public class GoodsActions implements GoodsActionListener {
    private final BookActionListener2 listener;
    /** The goods a buy from a cell is for (the package whose books are shown); null for cells of many goods. */
    private final ChapterInfo goods;

    public GoodsActions(BookActionListener2 listener, ChapterInfo goods) {
        this.listener = listener;
        this.goods = goods;
    }

    @Override
    public void onGoodsClick(Channel channel, ChapterInfo goods, boolean below, int position) {
        listener.onChapterClick(channel, goods, below, position);
    }

    @Override
    public void openGoods(ChapterInfo goods, String url) {
        listener.onBookAction(goods, url);
    }

    @Override
    public void onBuy() {
        if (goods != null) {
            // An empty URL is passed, so the listener gets the goods with no page to open. With no
            // package set, onBuy does nothing.
            listener.onBookAction(goods, "");
        }
    }
}
