package com.bravano.vvportal.reader.page.link.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The links of one book page.
 */
public class PageLinks implements Serializable {
    public int pageId;
    public List<LinkInfo> links;

    public PageLinks() {
        links = new ArrayList<>();
    }
}
