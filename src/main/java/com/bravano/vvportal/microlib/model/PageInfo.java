/*
 * Holds only the page's id.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;

/**
 * A page of a micro library channel's catalog.
 */
public class PageInfo implements Serializable {
    public int id;
}
