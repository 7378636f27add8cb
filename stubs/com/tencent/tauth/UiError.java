// Stand-in for the QQ SDK (com.tencent.tauth), not the real library: it never signs in; only the
// members that the app's code uses.
package com.tencent.tauth;

/**
 * Why a QQ operation failed.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
