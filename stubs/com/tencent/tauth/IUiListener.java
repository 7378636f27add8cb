// Stand-in for the QQ SDK (com.tencent.tauth), not the real library: it never signs in; only the
// members that the app's code uses.
package com.tencent.tauth;

/**
 * The outcome of a QQ sign-in.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
