/*
 * Event carrying a picked blood type and a caller code; the constructor ignores its first
 * argument.
 */
package com.bravano.vvportal.fragment.dialog;

public class BloodTypeEvent {

    public String bloodType;
    public int type;

    public BloodTypeEvent(String areaId, String bloodType, int type) {
        this.bloodType = bloodType;
        this.type = type;
    }
}
