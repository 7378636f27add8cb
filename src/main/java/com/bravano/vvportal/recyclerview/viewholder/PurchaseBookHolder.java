/*
 * Shows one purchase entry, which may be a book, a VIP purchase or a booklist, with a cover, name,
 * author and buy button. bind stores the entry and its position, sizes the cover, loads the cover
 * according to the entry's kind and fills the texts. Taps on the row and on the buy button share
 * onClick. onClick tells them apart by view id and forwards the entry and position to the
 * PurchaseClickListener. A holder built as disabled ignores every tap.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.text.TextUtils;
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
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.PurchaseBook;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

public class PurchaseBookHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final boolean disabled;

    public int position;

    private PurchaseBook book;

    private NetworkImageView cover;
    private TextView tvName;
    private TextView tvAuthor;
    private View coverRoot;
    private ImageView iconType;
    private View btnBuy;

    private final int coverWidth;
    private final int coverHeight;
    private PurchaseClickListener listener;

    public PurchaseBookHolder(View itemView, int width, int height, boolean disabled, boolean customPool) {
        super(itemView);
        bindViews(itemView);

        this.disabled = disabled;

        coverWidth = width;
        coverHeight = height;

        // Row and buy button both use this holder as click listener, and onClick's id check sends
        // each to its own callback.
        itemView.setOnClickListener(this);
        btnBuy.setOnClickListener(this);

        setCoverClickable(true);
    }

    private void bindViews(View itemView) {
        cover = itemView.findViewById(R.id.purchase_cover);
        coverRoot = itemView.findViewById(R.id.rl_purchase_book_cover);
        iconType = itemView.findViewById(R.id.iv_book_type_flag);
        tvName = itemView.findViewById(R.id.tv_purchase_book_name);
        tvAuthor = itemView.findViewById(R.id.tv_purchase_book_author);
        btnBuy = itemView.findViewById(R.id.tv_purchase_btn);
    }

    private void setCoverClickable(boolean isClickable) {
        cover.setClickable(isClickable);
    }

    private void bindCover() {
        // Default and error images are reset to white on every bind so a VIP placeholder from an
        // earlier entry does not stay on a recycled row.
        cover.setDefaultImageResId(com.luck.picture.lib.R.color.white);
        cover.setErrorImageResId(com.luck.picture.lib.R.color.white);
        if (book.isBook()) {
            String coverURL = ImageHelper.getResourceUrl(book.type, String.valueOf(book.companyId), book.identifier, book.coverVersion);
            // The type flag is set only when the entry carries its info object, which is cast to
            // Book to read the flag.
            if (book.info != null) {
                ViewHelper.setBookTypeFlag(iconType, ((Book) book.info).typeFlag);
            }

            ImageHelper.loadNetworkImageByType(cover, coverURL, book.type);
        } else {
            // A VIP entry only sets placeholders and loads no URL, a booklist loads its own cover
            // URL, and both hide the type flag.
            if (book.isVip()) {
                // VIP
                cover.setDefaultImageResId(R.mipmap.ic_vip_goods);
                cover.setErrorImageResId(R.mipmap.ic_vip_goods);
            } else if (book.isBooklist()) {
                // 书目封面
                String coverURL = ImageHelper.getBooklistImageUrl(book.companyId, book.identifier, book.coverVersion);
                ImageHelper.loadNetworkImageByType(cover, coverURL, book.type);
            }
            iconType.setVisibility(View.GONE);
        }
    }

    private void resizeCover() {
        // VIP entries and types that BookTypes deems compatible get a square cover. With width 100
        // and height 140 that is 100 × 100, otherwise 100 × 140, while the container stays 140
        // high.
        boolean big_cover = book.isVip() || BookTypes.isCompatible(book.itemType, book.type);

        // 调整封面大小
        ViewGroup.LayoutParams coverLP = cover.getLayoutParams();
        coverLP.height = big_cover ? coverWidth : coverHeight;
        coverLP.width = coverWidth;

        // 调整封面布局大小
        coverRoot.getLayoutParams().height = coverHeight;
    }

    public void bind(PurchaseBook book, int position) {
        this.book = book;
        this.position = position;

        resizeCover();

        bindCover();

        if (book.isVip()) {
            ViewUtils.setTextRes(tvName, R.string.vip_purchase);
        } else {
            ViewUtils.setText(tvName, book.name);
        }

        Resources r = BaseApplication.instance.getResources();
        // The prefixed author line appears only for non-VIP entries that have an author; otherwise
        // the text is cleared so a recycled row does not keep an old author.
        if (!TextUtils.isEmpty(book.author) && !book.isVip()) {
            String strAuthor = r.getString(R.string.sts_11029) + book.author;
            ViewUtils.setText(tvAuthor, strAuthor);
        } else {
            ViewUtils.setText(tvAuthor, (String) null);
        }
    }

    public void setListener(PurchaseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (disabled || ClickGuard.isFastClick()) {
            return;
        }

        int id = v.getId();
        // A listener must be set before the first tap that passes the checks above.
        if (id == R.id.root_holder_purchase) {
            listener.onRootClick(v, book, position);
        } else if (id == R.id.tv_purchase_btn) {
            listener.onBuyClick(v, book, position);
        }
    }

    public interface PurchaseClickListener {
        void onRootClick(View v, PurchaseBook book, int position);

        void onBuyClick(View v, PurchaseBook book, int position);
    }
}
