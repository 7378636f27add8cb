/*
 * Carries the outcome of the canvasser QR code request to its subscriber: a success flag, the QR
 * bitmap and the display name.
 */
package com.bravano.vvportal.promo.event;

import android.graphics.Bitmap;

/**
 * Result of the canvasser QR code request: the QR bitmap and the canvasser's display name.
 */
public class CanvasserEvent {
    public boolean success;
    public Bitmap qrCode;
    public String dName;

    /**
     * The constructor sets every field, but the fields stay public and writable afterwards.
     */
    public CanvasserEvent(boolean success, Bitmap qrCode, String dName) {
        this.success = success;
        this.qrCode = qrCode;
        this.dName = dName;
    }
}
