/*
 * Holds one group. PageContentDao reads groupId, groupOrder and items from their own rows, and
 * leaves the other fields to the group's stored record.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of the micro library (a set of items shown as one book), with its cover, texts and items.
 */
public class MicroBook implements Serializable {
    public int groupId;
    public String groupCode;
    public int groupOrder;
    public String identifier;
    public String name;
    public String title;
    public String intro;
    public String imageId;
    public String imageName;
    public String imagePath;
    public String infoJson;
    /**
     * Starts empty rather than null; readGroups appends the group's items here in item_order.
     */
    public List<MicroLibCategory> items = new ArrayList<>();
}
