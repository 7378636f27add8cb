/*
 * A plain field holder; both keys stay null until a caller sets them.
 */
package com.bravano.vvportal.coursedata.card.model;

/**
 * The content file of a course card page: the cache keys under which the page loader keeps the
 * header and footer text shared by the card's pages.
 */
public class CardData {
    public String headerKey;
    public String footerKey;
}
