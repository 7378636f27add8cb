/*
 * Binds one Book to a course row, filling the cover image, prices, name, author and VIP badge, and
 * hides the divider view on the last row. bind stores the book. The click handler on the root view
 * reads that stored book and posts it in an InfoHolder on the default EventBus, so bind must run
 * before the row can be clicked.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.holder.InfoHolder;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

public class BannerCourseItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.iv_course_item_vip)
    NetworkImageView ivCoverVip;
    @BindView(R.id.iv_item_course)
    ImageView ivCover;
    @BindView(R.id.tv_item_course_name)
    TextView tvName;
    @BindView(R.id.tv_item_course_author)
    TextView tvAuthor;
    @BindView(R.id.tv_item_course_cur_price)
    TextView tvCurPrice;
    @BindView(R.id.tv_item_course_ori_price)
    TextView tvOriPrice;
    @BindView(R.id.bl_course_item)
    View bl;

    /**
     * Book from the latest bind, read by onItemCourseClick; it is null until bind has run once.
     */
    private Book book;

    public BannerCourseItemHolder(View view) {
        super(view);
        // Fills the @BindView fields from the row view; bind needs them to be set before it runs.
        ButterKnife.bind(this, view);
    }

    public void bind(Book book, int position, int size) {
        // On the last row the divider is made INVISIBLE rather than GONE, so it still takes its
        // space. With size 5, only position 4 hides it, and every other row shows it again after
        // recycling.
        bl.setVisibility(position == size - 1 ? View.INVISIBLE : View.VISIBLE);
        this.book = book;
        // cover
        String url = ImageHelper.getItemImageUrl(book);
        ImageHelper.loadImageWithFallbackType(ivCover, ivCover, url, -2);
        // prices
        ViewHelper.setPrices(book, tvOriPrice, tvCurPrice);
        // name
        ViewUtils.setTextOrGone(tvName, book.name);
        // author
        ViewUtils.setTextOrGone(tvAuthor, book.author);
        // vip
        if (book.isVip()) {
            // The VIP badge is set for VIP books and cleared for others, so a recycled row does
            // not keep a badge from an earlier bind.
            ivCoverVip.setImageUrl(BaseApplication.instance.appInfo.vipImageUrl, BaseApplication.instance.imageLoader);
        } else {
            ivCoverVip.setImageUrl(null, BaseApplication.instance.imageLoader);
        }
    }

    @OnClick(R.id.root_item_course)
    public void onItemCourseClick() {
        // Wraps the book from the latest bind in an InfoHolder; any subscriber for that type on
        // the default bus receives it.
        EventBus.getDefault().post(new InfoHolder(book));
    }
}
