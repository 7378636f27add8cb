/*
 * Holds a channel's search component as plain fields.
 */
package com.bravano.vvportal.microlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A search component of a micro library channel: its search scope, hint, logo and result tabs.
 */
public class MicroLibComponent implements Serializable {
    public int id;
    public int type;
    public String title;
    public String hint;
    public String imagePath;
    public String componentCode;
    public int componentId;
    /**
     * The list keeps the tabs in order, which the HashMap below does not; both start empty rather
     * than null.
     */
    public List<String> tabKeys = new ArrayList<>();
    public Map<String, String> tabNames = new HashMap<>();
}
