/*
 * Gives the launcher icon's resource id as the one placeholder for image loads.
 */
package com.bravano.vvportal.util;

import com.bravano.aFUEa02.R;

/**
 * Placeholders of image loads.
 */
public class ImageLoadOptions {

    /** The picture shown until (or instead of) a loaded head image. */
    public static int getDefault() {
        return R.mipmap.ic_launcher;
    }
}
