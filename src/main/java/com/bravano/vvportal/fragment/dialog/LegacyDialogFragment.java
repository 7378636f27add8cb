/*
 * Fragment whose isSupported flag is read once from UserSession when the class is initialised;
 * attaching it to a context throws AbstractMethodError.
 */
package com.bravano.vvportal.fragment.dialog;

import android.content.Context;

import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.session.UserSession;

public class LegacyDialogFragment extends ContextFragment {

    public static boolean isSupported = UserSession.isEnabled();

    @Override
    protected void onAttachContext(Context context) {
        throw new AbstractMethodError();
    }
}
