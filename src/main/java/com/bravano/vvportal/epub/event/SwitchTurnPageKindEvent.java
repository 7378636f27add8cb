/*
 * An immutable event holding one int kind code, set at construction and read back unchanged by
 * getKind.
 */
package com.bravano.vvportal.epub.event;

/**
 * Sets the page-turn source the page fragments report with their chapter turns.
 */
public class SwitchTurnPageKindEvent {
    private final int kind;

    public SwitchTurnPageKindEvent(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }
}
