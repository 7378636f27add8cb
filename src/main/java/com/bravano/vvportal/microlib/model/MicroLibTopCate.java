/*
 * Holds a top category. MicroLibDao fills id, name and children, and the children list starts
 * empty.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A top-level category of a micro library, with its second-level categories.
 */
public class MicroLibTopCate implements Serializable {
    public int id;
    public String name;
    public List<MicroLibSubCate> children = new ArrayList<>();
}
