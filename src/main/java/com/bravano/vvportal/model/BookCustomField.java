/*
 * A serializable name and value pair, both null until set.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * A named extra field of a course detail, shown as "name：value".
 */
public class BookCustomField implements Serializable {
    public String name;
    public String value;
}
