/*
 * A plain holder with no Room annotations, so it maps no table itself; it drops id, oldVerName, pn
 * and sen from ViewPageRecord and adds ppe2.
 */
package com.bravano.vvportal.statistic.data;

/**
 * A page view of a book read by position (a percent) rather than by page number, read from the
 * view_page table: ppe is the percent and ppe2 the page number it was taken on.
 */
public class ViewPagePercentRecord {

    public String sessionId;
    public int userId;
    public int userStyle;
    public long accessTime;
    public int tc;
    public int bi;
    public long bv;
    public int ip;
    public int tt;
    public int tct;
    public double ppe;
    public int ppe2;
}
