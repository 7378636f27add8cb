/*
 * Holds one html block and the type number that tells what the block holds.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;

/**
 * An html block of a micro library item; type 2 is the item's detail text.
 */
public class MicroLibHtmlData implements Serializable {
    public int type;
    public String html;
}
