/*
 * Shows one book in a list row: cover with an optional VIP badge, name, author, introduction,
 * prices and a type flag. bind stores the book and fills every view from it. A click on the row
 * hands the stored book to the BookActionHandler set through setListener.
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
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

public class MoreBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView iconType;
    private TextView authorName;
    private TextView bookName;
    private TextView tvIntro;
    private TextView tvPriceOriginal;
    private TextView tvPriceCurrent;

    private NetworkImageView cover;
    private NetworkImageView coverVip;

    private Book book;

    private BookActionHandler listener;

    /**
     * Cover size given by the creator; VIP-type covers use the width for both sides.
     */
    private final int coverWidth;
    private final int coverHeight;

    public MoreBookHolder(View itemView, int width, int height) {
        super(itemView);
        itemView.setOnClickListener(this);

        bindViews(itemView);

        coverWidth = width;
        coverHeight = height;
    }

    private void bindViews(View itemView) {
        cover = itemView.findViewById(R.id.item_book_cover);
        //vip_flag
        coverVip = itemView.findViewById(R.id.item_book_cover_vip);
        //BOOK_NAME
        bookName = itemView.findViewById(R.id.more_book_book_name);
        //INTRODUCTION
        tvIntro = itemView.findViewById(R.id.more_book_book_intro);
        //原价
        tvPriceOriginal = itemView.findViewById(R.id.tv_more_book_original_price);
        //现价
        tvPriceCurrent = itemView.findViewById(R.id.tv_more_book_current_price);
        //AUTHOR
        authorName = itemView.findViewById(R.id.more_book_book_author);
        iconType = itemView.findViewById(R.id.iv_book_type_flag);
    }

    /**
     * Reads the bound book, so it must run after bind stores it. With a width of 90 and a height
     * of 120, a VIP type gets a 90 × 90 cover and any other type gets 90 × 120.
     */
    private void setCoverHeight() {
        ViewGroup.LayoutParams lp = cover.getLayoutParams();
        lp.height = BookTypes.isVipType(book.type) ? coverWidth : coverHeight;
        lp.width = coverWidth;
    }

    public void bind(int position, Book book) {
        this.book = book;

        // 调整封面大小
        setCoverHeight();
        ViewUtils.setText(authorName, book.author);

        ViewUtils.setBookName(bookName, book);

        ViewUtils.setText(tvIntro, book.intro);

        // 设置封面加载
        String coverURL = ImageHelper.getItemImageUrl(book);
        ImageHelper.loadNetworkImageByType(cover, coverURL, book.type);

        //VIP
        if (book.isVip()) {
            // The VIP badge is set for a VIP book and cleared otherwise, so a recycled row
            // drops an earlier badge.
            coverVip.setImageUrl(BaseApplication.instance.appInfo.vipImageUrl, BaseApplication.instance.imageLoader);
        } else {
            coverVip.setImageUrl(null, BaseApplication.instance.imageLoader);
        }

        ViewHelper.setPriceText(book, tvPriceOriginal, tvPriceCurrent);

        ViewHelper.setBookTypeFlag(iconType, book.typeFlag);

    }

    /**
     * A null argument is ignored, so the handler set earlier stays in place.
     */
    public void setListener(BookActionHandler listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that the guard reports as too fast are dropped before they reach the handler,
        // which must already be set by then.
        if (ClickGuard.isFastClick()) {
            return;
        }
        this.listener.authorizeBook(this.book);
    }
}
