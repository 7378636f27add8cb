/*
 * Shows one book of a package as a cover and a name, and on a cover tap either opens the package's
 * goods, starts a purchase or opens the book itself. The goods entry, sizes, activity and listener
 * are fixed at construction. bindBook records the book, sizes its cover, computes its price type
 * and fills the views. onClick passes that stored price type and the book through
 * ViewUtils.checkPriceType and branches on the result.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.GoodsActionListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.util.ViewUtils;

public class PackageContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Stored as a float and truncated when applied, so 120.7 gives a 120 pixel width.
     */
    private final float itemWidth;
    private final float itemHeight;
    private Activity activity;
    /**
     * The same goods entry for every book this holder shows. A checked price type of 0 opens it.
     */
    private final ChapterInfo goods;
    private Book book;
    private int priceType;
    private GoodsActionListener listener;

    //---------------组件---------------

    private NetworkImageView coverView;
    private TextView contentView;

    //-----------------------------------------------------UI---------------------------------------------------------------------------------------

    private void bindViews(View itemView) {
        coverView = itemView.findViewById(R.id.iv_package_content);
        contentView = itemView.findViewById(R.id.tv_book_package_content);
    }

    //--------------------图片--------------------

    private void applyCoverSize(boolean isSquare) {
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        params.width = (int) itemWidth;
        // A square book gets a width-by-width cover, such as 120x120. Any other book gets width by
        // itemHeight.
        params.height = isSquare ? (int) itemWidth : (int) itemHeight;
    }

    //--------------------点击--------------------

    private void setupListeners() {
        // Only the cover takes taps. The name view gets no listener.
        coverView.setOnClickListener(this);
    }

    //-----------------------------------------------------LOGIC---------------------------------------------------------------------------------------

    public PackageContentViewHolder(View itemView, Activity activity, float itemHeight, float itemWidth, ChapterInfo goods, GoodsActionListener listener) {
        super(itemView);
        this.activity = activity;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.goods = goods;
        this.listener = listener;

        bindViews(itemView);

        setupListeners();
    }

    public void bindBook(int position, Book book) {
        this.book = book;

        applyCoverSize(BookTypes.isSquareType(book.type));

        // Worked out at bind time from the book's charge type and charge state, and kept for
        // onClick.
        priceType = ViewUtils.getPriceType(book, book.chargeType, book.getChargeState());

        //封皮
        String url = ImageHelper.getItemImageUrl(book);
        ImageHelper.loadNetworkImageByType(coverView, url, book.type);

        //书名
        ViewUtils.setBookName(contentView, book);
    }

    @Override
    public void onClick(View v) {
        int priceTypeAfterCheck = ViewUtils.checkPriceType(priceType, book);

        // A result of 0 opens the goods with an empty second argument and 1 calls onBuy. Any other
        // value opens the book directly through BookManager, using the stored activity.
        if (priceTypeAfterCheck == 0) {
            listener.openGoods(goods, "");

        } else if (priceTypeAfterCheck == 1) {
            listener.onBuy();

        } else {
            BookManager.getInstance().openBook(activity, book.id, book.type);
        }
    }
}
