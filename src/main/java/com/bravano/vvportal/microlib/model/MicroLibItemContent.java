/*
 * Holds one level's entries and its summary text. Both start empty, so a reader never meets null
 * unless a field is replaced.
 */
package com.bravano.vvportal.microlib.model;

import android.text.SpannableStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The content of one level of a micro library item: its entries and the summary text built from
 * them for lists.
 */
public class MicroLibItemContent implements Serializable {

    public List<String> items = new ArrayList<>();
    public SpannableStringBuilder summary = new SpannableStringBuilder();
}
