/*
 * A RecyclerView with only the XML-inflation constructor and no added behaviour.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class JournalOuterRecyclerView extends RecyclerView {
    public JournalOuterRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
