/*
 * A plain event object with public mutable fields. Subscribers read value together with the two
 * int codes, whose meaning the poster decides.
 */
package com.bravano.vvportal.fragment;

/**
 * Posted when a nickname or other profile value was edited; type names the login type, editType the edited field.
 */
public class NickNameModEvent {
    public String value;
    public int type;
    public int editType;

    public NickNameModEvent(String value, int type, int editType) {
        this.value = value;
        this.type = type;
        this.editType = editType;
    }
}
