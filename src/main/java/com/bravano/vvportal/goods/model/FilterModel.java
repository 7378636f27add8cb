/*
 * A range of lesson numbers, its place among the picker's pages, and whether that page is
 * selected.
 */
package com.bravano.vvportal.goods.model;

/**
 * A range of lesson numbers (startNo to endNo) offered as one page of the lesson picker.
 */
public class FilterModel {
    public int startNo;
    public int endNo;
    public int index;
    public boolean selected;

    public FilterModel(int startNo, int endNo, int index) {
        this.startNo = startNo;
        this.endNo = endNo;
        this.index = index;
    }
}
