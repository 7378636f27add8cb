/*
 * Holds the result of resolving a scanned code and answers two questions about it. One is whether
 * resolution succeeded, judged only by status. The other is which string resource to show when it
 * did not. status starts at -1, so an object whose status is never set reads as invalid.
 */
package com.bravano.vvportal.model;

import com.bravano.aFUEa02.R;

import java.io.Serializable;

/**
 * What a scanned activation (canvasser) or campaign code resolved to: its code and state, the
 * item it opens, the target it activates, the channel it came from, and the message to show when
 * it failed.
 */
public class CanvasserData implements Serializable {

    /** The campaign item the code opens: a book or a special page. */
    public int id;
    /** Item type, one of the BookTypes.TYPE_* codes. */
    public int type;
    public int bookType;
    public int companyId;
    public String companyIdentifier;
    public String identifier;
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
        // Zero counts as valid; only negative values, including the initial -1, fail.
        return status >= 0;
    }

    /** The failure's message; one with none of its own (e.g. the server refused the code) gets the general one. */
    public int getErrorMessageRes() {
        // An errorRes of 0 means no resource was set, since 0 is the default of an int field. Any
        // non-zero value is returned as it is; otherwise the shared general message is used.
        return errorRes != 0 ? errorRes : R.string.sts_14019;
    }
}
