/*
 * Dialog fragment whose subclasses must implement onAttachContext, called right after the fragment
 * attaches to a context.
 */
package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

public abstract class ContextFragment extends DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachContext(context);
    }

    protected abstract void onAttachContext(Context context);
}
