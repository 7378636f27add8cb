package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * What a scanned activation (canvasser) code resolved to: its code and state, the target it
 * activates, the channel it came from, and the message to show when it failed.
 */
public class CanvasserData implements Serializable {

    public String code;
    /** State of the code; negative when the code could not be resolved. */
    public int status = -1;
    public int targetId;
    public int targetType;
    public int channelId;
    public String channelType;
    public String extra;
    /** Set when the code was resolved without network. */
    public boolean offline;
    /** Parameter the canvasser QR request sends. */
    public String requestParam;
    /** String resource of the message shown when the code failed. */
    public int errorRes;

    public boolean isValid() {
        return status >= 0;
    }

    public int getErrorMessageRes() {
        return errorRes;
    }
}
