/*
 * Plain data holder for a named media entry with a URL, tags and key/value label pairs.
 */
package com.bravano.vvportal.model2;

import android.text.TextUtils;

import java.util.List;

public class MediaItem {

    public String name;
    public String url;
    public List<String> tags;
    public List<LabelPair> items;

    /**
     * True only when name and url are non-empty and both lists are non-null with at least one
     * element.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(url) &&
                items != null && !items.isEmpty() && tags != null && !tags.isEmpty();
    }

    public static class LabelPair {

        public String key;
        public String value;

        public LabelPair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
