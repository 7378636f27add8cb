/*
 * Plain data for one book of a classroom group.
 */
package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * A book of a classroom group, with the study progress recorded for it (-1 when there is no record).
 */
public class ItemGroup implements Serializable {
    public int bookId;
    public int bookType;
    /** The book's company and identifiers, which a book not stored yet is fetched from the server by. */
    public int companyId;
    public String identifier;
    public String companyIdentifier;
    /**
     * Starts at -1 so that no recorded progress stays distinct from a progress of 0.
     */
    public double progress = -1;
}
