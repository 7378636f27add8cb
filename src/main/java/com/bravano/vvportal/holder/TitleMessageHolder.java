/*
 * Carries a visibility flag with an optional title and message. The one-argument constructor
 * leaves both strings null, and the three-argument one calls it before setting them.
 */
package com.bravano.vvportal.holder;

public class TitleMessageHolder {
    public boolean visible;
    public String title;
    public String message;

    public TitleMessageHolder(boolean visible) {
        this.visible = visible;
    }

    public TitleMessageHolder(boolean visible, String title, String message) {
        this(visible);
        this.title = title;
        this.message = message;
    }
}
