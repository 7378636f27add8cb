/*
 * Immutable holder, set once in the constructor, of one VIP offer's id, name, description and
 * goods text. No getter checks or changes what it returns.
 */
package com.bravano.vvportal.vip;

/**
 * One membership offer of the VIP page: its name, description and the goods record (JSON text)
 * that the pay dialog turns into a PeriodGoods.
 */
public class VIPGoodsInfo {
    private final int id;
    private final String name;
    private final String desc;
    private final String goodsData;

    public VIPGoodsInfo(int id, String name, String desc, String goodsData) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.goodsData = goodsData;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getGoodsData() {
        return goodsData;
    }
}
