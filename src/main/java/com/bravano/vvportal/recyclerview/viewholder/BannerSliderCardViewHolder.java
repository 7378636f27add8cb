/*
 * Renders one book card in a horizontal banner slider and passes taps to a book click listener.
 * The constructor looks up the child views once and makes the holder the click handler for the
 * whole item view. bindBook resizes the cover and card from the shared ViewConfig, fills the
 * cover, name, prices, type flag and VIP logo, and remembers the book. onClick reports that
 * remembered book, so a tap refers to whatever was bound last.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

public class BannerSliderCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Stays null until setClickListener receives a non-null listener, and taps are dropped while
     * it is null.
     */
    private BookClickListener clickListener;
    /**
     * Written by bindBook and read by onClick, which is how a tap knows which book to report.
     */
    private Book book;
    private final ViewConfig sizeConfig;
    private final View cardView;
    private final NetworkImageView coverView;
    private final NetworkImageView vipLogoView;
    private final TextView nameView;
    private final TextView originalPriceView;
    private final TextView currentPriceView;
    private final ImageView typeFlagView;

    //-----------------------------------------------------ACTION---------------------------------------------------------------------------------------

    public BannerSliderCardViewHolder(View itemView, ViewConfig sizeConfig) {
        super(itemView);
        // Registering on the item root makes the whole card the tap target.
        itemView.setOnClickListener(this);
        this.sizeConfig = sizeConfig;
        coverView = itemView.findViewById(R.id.iv_banner_slider_cover);
        vipLogoView = itemView.findViewById(R.id.iv_vip_logo_slider);
        cardView = itemView.findViewById(R.id.rl_banner_slider_card);
        nameView = itemView.findViewById(R.id.tv_banner_slider_name);
        originalPriceView = itemView.findViewById(R.id.tv_banner_slider_ori_price);
        currentPriceView = itemView.findViewById(R.id.tv_banner_slider_cur_price);
        typeFlagView = itemView.findViewById(R.id.iv_book_type_flag);
    }

    //-----------------------------------------------------LOGIC---------------------------------------------------------------------------------------

    private void applySizes(boolean isSquare, boolean hasTitle) {
        int coverSquareW = sizeConfig.sliderCoverW;
        int coverUnSquareH = sizeConfig.sliderCoverH;
        int cardWidth = sizeConfig.sliderCardW;
        int cardNoTitleHeight = sizeConfig.sliderCardNoTitleH;

        // The cover width is always sliderCoverW. A square book reuses that width as its height,
        // so a width of 200 gives a 200x200 cover, while any other book takes sliderCoverH.
        int coverHeight = isSquare ? coverSquareW : coverUnSquareH;
        // The existing layout params are changed in place, not replaced.
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = coverSquareW;
        params.height = coverHeight;

        // With a title the card is square, sliderCardW on each side. Without one it keeps that
        // width and takes sliderCardNoTitleH as its height.
        int cardHeight = hasTitle ? cardWidth : cardNoTitleHeight;
        ViewGroup.LayoutParams cardParams = cardView.getLayoutParams();
        cardParams.width = cardWidth;
        cardParams.height = cardHeight;
    }

    public void bindBook(Book book, boolean showName) {
        this.book = book;
        // Sizing comes first. showName only picks the card height here, and the name text is still
        // set below either way.
        applySizes(BookTypes.isSquareBook(book), showName);

        //封皮
        String url = ImageHelper.getItemImageUrl(book);
        ImageHelper.loadNetworkImageByType(coverView, url, book.type);

        //名字
        ViewUtils.setBookName(nameView, book);

        //价格
        ViewUtils.setPrice(book, originalPriceView, currentPriceView);

        //type flag
        ViewUtils.setTypeFlag(typeFlagView, book.typeFlag);

        // The VIP logo is set for VIP books and cleared otherwise, so a recycled holder shows no
        // previous logo.
        if (book.isVip())
            vipLogoView.setImageUrl(BaseApplication.instance.appInfo.vipLogoUrl, BaseApplication.instance.imageLoader);
        else
            vipLogoView.setImageUrl(null, BaseApplication.instance.imageLoader);
    }

    /**
     * A null argument is ignored, so this method cannot clear a listener that is already set.
     */
    public void setClickListener(BookClickListener clickListener) {
        if (clickListener != null)
            this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickGuard judges too close together are dropped, so a quick double tap
        // reports the book at most once.
        if (ClickGuard.isFastClick()) return;
        if (clickListener != null)
            clickListener.onBookClick(book);
    }
}
