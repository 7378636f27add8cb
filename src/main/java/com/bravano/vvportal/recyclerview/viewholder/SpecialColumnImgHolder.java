/*
 * Binds one Book of a channel to an image row. It sets the spacer height from the channel and
 * fills the cover, prices, title, subtitle and VIP badge. It also shows the update-time and
 * daily-count labels, but only when the book has media items. bind stores the channel and the
 * book, and the root click handler posts them together in an InfoWrapper on the default EventBus,
 * so bind must run before a click.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravano.vvportal.holder.InfoWrapper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class SpecialColumnImgHolder extends RecyclerView.ViewHolder {
    /**
     * The channel and book from the latest bind, read by onSpecialImgClick.
     */
    private Channel channel;

    private Book book;
    @BindView(R.id.inside_split_special_column)
    View splitView;

    @BindView(R.id.iv_special_vip)
    NetworkImageView ivVipCover;
    @BindView(R.id.iv_special_img)
    ImageView iv;
    @BindView(R.id.tv_special_img_ori_price)
    TextView tvOriPrice;
    @BindView(R.id.tv_special_img_cur_price)
    TextView tvCurPrice;
    @BindView(R.id.tv_special_img_title)
    TextView tvTitle;
    @BindView(R.id.tv_special_img_sub_title)
    TextView tvSubTitle;
    @BindView(R.id.tv_special_img_upd_time)
    TextView tvUpdTime;
    @BindView(R.id.tv_special_img_daily)
    TextView tvDaily;

    public SpecialColumnImgHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bind(int i, Channel channel, Book book) {
        this.channel = channel;
        this.book = book;

        // Each channel carries its own spacer height, which is written into splitView's existing
        // layout params.
        ViewGroup.LayoutParams params = splitView.getLayoutParams();

        // bind split height
        params.height = channel.splitHeight;

        // cover
        String url = ImageHelper.getItemImageUrl(book);
        // Passes the book's own imageType as the fallback type for the cover.
        ImageHelper.loadImageWithFallbackType(iv, iv, url, book.imageType);

        // price
        ViewHelper.setPrices(book, tvOriPrice, tvCurPrice);

        // title
        ViewUtils.setTextOrGone(tvTitle, book.name);
        // sub title
        ViewUtils.setTextOrGone(tvSubTitle, book.subtitle);

        // vip
        if (book.isVip()) {
            // The VIP badge is set only for VIP books and is cleared otherwise, so recycled
            // rows do not keep it.
            ivVipCover.setImageUrl(BaseApplication.instance.appInfo.vipImageUrl, BaseApplication.instance.imageLoader);
        } else {
            ivVipCover.setImageUrl(null, BaseApplication.instance.imageLoader);
        }

        // media
        List<MediaItem2> mediaList = book.mediaItems;
        // INVISIBLE rather than GONE, so the two labels keep their space when the book has no
        // media.
        if (mediaList == null || mediaList.isEmpty()) {
            tvUpdTime.setVisibility(View.INVISIBLE);
            tvDaily.setVisibility(View.INVISIBLE);
        } else {
            // the first media
            MediaItem2 firstMedia = book.mediaItems.get(0);
            // update time
            String update = ViewHelper.formatLabel(BaseApplication.instance, book.updateTime);
            // The update label comes from the book's updateTime and is shown only when formatLabel
            // returns non-empty text. The daily label comes from the first media item.
            if (!TextUtils.isEmpty(update)) {
                ViewUtils.setTextOrGone(tvUpdTime, update);
                tvUpdTime.setVisibility(View.VISIBLE);
            } else {
                tvUpdTime.setVisibility(View.INVISIBLE);
            }
            // daily
            ViewUtils.setTextOrGone(tvDaily, ViewHelper.formatLabel(BaseApplication.instance, firstMedia.dailyCount));
            // Whenever media items exist, the daily view is made visible, whatever text
            // formatLabel returned.
            tvDaily.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.root_special_img)
    public void onSpecialImgClick() {
        // This check adds to the debouncing listener on the root view, so a click must pass both
        // before an event is posted.
        if (ClickGuard.isFastClick()) {
            return;
        }
        EventBus.getDefault().post(new InfoWrapper(channel, book));
    }
}
