/*
 * Holds the four balances of the promoter's rebate account as plain doubles, set once through the
 * constructor.
 */
package com.bravano.vvportal.promo.model;

/**
 * The promoter's rebate account: what is left to cash out, the rebates earned in total and this
 * month, and what was cashed out so far.
 */
public class RebateCash {

    public double remainder;
    public double rebateTotal;
    public double cashTotal;
    public double thisMonth;

    /**
     * All four arguments are doubles taken in field order, so swapping two of them still compiles.
     */
    public RebateCash(double remainder, double rebateTotal, double cashTotal, double thisMonth) {
        this.remainder = remainder;
        this.rebateTotal = rebateTotal;
        this.cashTotal = cashTotal;
        this.thisMonth = thisMonth;
    }
}
