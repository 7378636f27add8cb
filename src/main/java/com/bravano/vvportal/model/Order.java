/*
 * Plain data for one payment order: the item and goods bought, optional period goods, and the pay
 * type and mode.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * A payment order: what it buys (item, goods and their period goods) and how it is paid.
 */
public class Order implements Serializable {

    public int itemId;
    public int itemType;
    /**
     * goodsId and itemExtra are separate fields; nothing here keeps them in step.
     */
    public int goodsId;
    /** The period goods the order buys, if any. */
    public PeriodGoods itemExtra;
    /** Product code of the order; 20 is a membership. */
    public String productType;
    /** 0 Alipay, 1 WeChat. */
    public int payType;
    /** How the pay dialog pays the order. */
    public int payMode;
    public int orderType;
}
