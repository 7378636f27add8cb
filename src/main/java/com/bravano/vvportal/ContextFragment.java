package com.bravano.vvportal;

import android.content.Context;

import androidx.fragment.app.c_2;

/**
 * Forwards the attach callback to an abstract hook so subclasses receive the context.
 */
public abstract class ContextFragment extends c_2 {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        onAttachContext(context);
    }

    protected abstract void onAttachContext(Context context);
}
