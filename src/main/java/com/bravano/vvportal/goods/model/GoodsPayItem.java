/*
 * A pay option: the goods it belongs to, its type code and whether it is the chosen option.
 */
package com.bravano.vvportal.goods.model;

import com.bravano.vvportal.model.PeriodGoods;

/**
 * A pay option of the goods pay page; type 1 buys the whole goods, 2 single lessons, 3 opens the lesson picker.
 */
public class GoodsPayItem {
    public PeriodGoods goods;
    public int type;
    public boolean selected;

    public GoodsPayItem(PeriodGoods goods, int type, boolean selected) {
        this.goods = goods;
        this.type = type;
        this.selected = selected;
    }
}
