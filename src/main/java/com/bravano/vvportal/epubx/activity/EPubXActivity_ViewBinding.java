/*
 * Connects three views of the reader activity's layout to its fields and clears them again on
 * unbind. The constructor looks up each view by id and checks its type, and fails at once if the
 * layout lacks one. A changed id therefore shows up when the activity binds, not later as a null
 * field.
 */
package com.bravano.vvportal.epubx.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.activity.view.CustomViewPager;

public class EPubXActivity_ViewBinding implements Unbinder {
    private EPubXActivity activity;

    public EPubXActivity_ViewBinding(EPubXActivity activity, View source) {
        this.activity = activity;
        activity.mLeftBookmark = Utils.findRequiredViewAsType(source, R.id.left_bookmark2, "field 'mLeftBookmark'", ImageView.class);
        activity.rootGroup = Utils.findRequiredViewAsType(source, R.id.root_epub_x2, "field 'rootGroup'", ViewGroup.class);
        activity.mViewPager = Utils.findRequiredViewAsType(source, R.id.vpager, "field 'mViewPager'", CustomViewPager.class);
    }

    @Override
    public void unbind() {
        EPubXActivity holder = activity;
        if (holder == null) {
            // unbind may run only once per binding; a second call finds the holder already cleared
            // and throws.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.activity = null;

        // 清内部一级字段引用
        holder.mLeftBookmark = null;
        holder.rootGroup = null;
        holder.mViewPager = null;
    }

}
