/*
 * Plain data for one filter node. Which of year and month are used depends on filterType, and
 * selected marks the chosen node.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * A node of the year/month filter of a special page; filterType 0 is the "all" node, 1 a year header, 2 a month node.
 */
public class SpecialFilter implements Serializable {
    public int filterType;
    public int mainId;
    public int nodeId;
    public int subId;
    public int year;
    public int month;
    public boolean selected;
}
