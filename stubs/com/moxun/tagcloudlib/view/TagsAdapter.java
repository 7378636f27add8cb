// Stand-in for tagcloudlib (com.moxun.tagcloudlib), not the real library: a still tag cloud with
// only the members that the app's code uses.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the tags of a {@link TagCloudView}: how many, the view of each, its popularity, and how
 * to recolour a tag for its depth in the cloud.
 */
public abstract class TagsAdapter {

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    /** A tag's weight; tags of higher popularity are drawn nearer the front. */
    public abstract int getPopularity(int position);

    /** Called with the colour that the tag's depth in the cloud gives it. */
    public abstract void onThemeColorChanged(View view, int themeColor);
}
