/*
 * Connects BannerNewsItemHolder to its row. The constructor finds the five required views by id
 * and reads the row-height dimension from the source view's resources into itemViewH. It attaches
 * no click listener, because the holder sets its own. unbind clears the view fields and throws if
 * it is called a second time.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.aFUEa02.R;

public class BannerNewsItemHolder_ViewBinding implements Unbinder {
    private BannerNewsItemHolder target;

    public BannerNewsItemHolder_ViewBinding(BannerNewsItemHolder target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_news_title_v2, "field 'tvTitle'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_news_time_v2, "field 'tvTime'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_news_author_v2, "field 'tvAuthor'", TextView.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_news_count_v2, "field 'tvCount'", TextView.class);
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv_news_v2, "field 'iv'", ImageView.class);

        Resources resources = source.getContext().getResources();
        // getDimensionPixelSize rounds the dimension to whole pixels for the current density, so
        // itemViewH can go straight into LayoutParams.height.
        target.itemViewH = resources.getDimensionPixelSize(R.dimen.news_v2_item_holder_h);
    }

    @Override
    public void unbind() {
        BannerNewsItemHolder target = this.target;
        // A null target means unbind has already run once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvTime = null;
        target.tvAuthor = null;
        target.tvCount = null;
        target.iv = null;
    }
}
