/*
 * Holds one SpecialFilter in a public, reassignable field set by the constructor.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import com.bravano.vvportal.model.SpecialFilter;

public class ItemDataHolder {
    public SpecialFilter item;

    public ItemDataHolder(SpecialFilter item) {
        this.item = item;
    }
}
