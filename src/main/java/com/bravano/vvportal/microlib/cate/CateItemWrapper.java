/*
 * Holds one MicroLibSubCate in a single final field that is set once by the constructor.
 */
package com.bravano.vvportal.microlib.cate;

import com.bravano.vvportal.microlib.model.MicroLibSubCate;

public class CateItemWrapper {
    public final MicroLibSubCate item;

    public CateItemWrapper(MicroLibSubCate item) {
        this.item = item;
    }
}
