/*
 * Unpacks an android.util.Pair into two final lists, material records first and media records
 * second. The pair itself must be non-null, but either list it carries may be null.
 */
package com.bravano.vvportal.holder;

import android.util.Pair;

import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;

import java.util.List;

public class RecordPairHolder {
    public final List<MaterialRecord> firstList;
    public final List<MediaRecord> secondList;

    public RecordPairHolder(Pair<List<MaterialRecord>, List<MediaRecord>> pair) {
        firstList = pair.first;
        secondList = pair.second;
    }
}
