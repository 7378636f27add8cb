/*
 * Event posted by ProvincePickerDialog carrying the chosen province name and the dialog type.
 */
package com.bravano.vvportal.fragment.dialog;

public class ProvincePickEvent {
    public int type;
    public String provinceName;

    public ProvincePickEvent(String pn, int type) {
        provinceName = pn;
        this.type = type;
    }
}
