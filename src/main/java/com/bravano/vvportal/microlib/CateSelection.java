/*
 * Pairs the top-level category list with the index of the chosen entry. The category fragment
 * posts one on the event bus from its top-category button.
 */
package com.bravano.vvportal.microlib;

import com.bravano.vvportal.microlib.model.MicroLibTopCate;

import java.util.ArrayList;

public class CateSelection {

    public final ArrayList<MicroLibTopCate> categories;
    public int selectedIndex;

    public CateSelection(ArrayList<MicroLibTopCate> categories, int selectedIndex) {
        this.categories = categories;
        this.selectedIndex = selectedIndex;
    }
}
