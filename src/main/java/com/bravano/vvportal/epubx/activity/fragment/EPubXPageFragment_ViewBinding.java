/*
 * Fills the six bound view fields of a page fragment from its inflated layout and sets them to
 * null on unbind. Each lookup checks the id and the type and fails during binding if the layout
 * lacks the view. The web view is not bound here, because the fragment creates it in code.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.epubx.util.PinchImageView;

public class EPubXPageFragment_ViewBinding implements Unbinder {
    private EPubXPageFragment pageFragment;

    public EPubXPageFragment_ViewBinding(EPubXPageFragment pageFragment, View root) {
        this.pageFragment = pageFragment;
        pageFragment.mChapterNameTop2 = Utils.findRequiredViewAsType(root, R.id.top2, "field 'mChapterNameTop2'", RelativeLayout.class);
        pageFragment.mPageNumBootom2 = Utils.findRequiredViewAsType(root, R.id.bottom2, "field 'mPageNumBootom2'", RelativeLayout.class);
        pageFragment.mChapterNameView = Utils.findRequiredViewAsType(root, R.id.chapter_name2, "field 'mChapterNameView'", TextView.class);
        pageFragment.mPageNumViewL = Utils.findRequiredViewAsType(root, R.id.page_num_left2, "field 'mPageNumViewL'", TextView.class);
        pageFragment.mPageNumViewR = Utils.findRequiredViewAsType(root, R.id.page_num_right2, "field 'mPageNumViewR'", TextView.class);
        pageFragment.mImageView = Utils.findRequiredViewAsType(root, R.id.show_webimage_imageview2, "field 'mImageView'", PinchImageView.class);
    }

    @Override
    public void unbind() {
        EPubXPageFragment obj = pageFragment;
        if (obj == null) {
            // A second unbind throws, because the fragment reference was already cleared.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.pageFragment = null;

        // 清内部一级引用
        obj.mChapterNameTop2 = null;
        obj.mPageNumBootom2 = null;
        obj.mChapterNameView = null;
        obj.mPageNumViewL = null;
        obj.mPageNumViewR = null;
        // After this, clearPageNumbers, onProgress and onClose find null views and return without
        // doing anything.
        obj.mImageView = null;
    }

}
