/*
 * Lays out a channel as a title bar and up to three recommendation slots, each showing the first
 * book of one goods entry. A slot tap is reported with the goods stored on the tapped view.
 * bindData walks at most the first three goods entries, showing or hiding each slot, then picks
 * one cover-group height for all three. An empty goods list hides the whole row. matchCoverHeight,
 * fixed at construction, gives slots two and three fixed cover sizes, turns off the all-square
 * cover grouping and, at the first layout, copies the first item's height onto the container.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.RecItemView;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.GoodsActionListener;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ViewUtils;

public class RecommendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Channel channelData;
    private final View rootView;
    private final GoodsActionListener listener;
    private final ViewConfig sizeConfig;
    private final boolean matchCoverHeight;
    /**
     * Fixed at construction and reported with every click. bindData's pPosition does not change
     * it.
     */
    private final int position;
    
    //------------------------------------------------------------------UI-----------------------------------------------------------------------------

    private ChannelTitleBar titleBar;
    private View recommendContainer;
    private RecItemView firstItem;
    private RecItemView secondItem;
    private RecItemView thirdItem;

    //------------------------大小------------------------

    private void bindViews(View itemView) {
        titleBar = itemView.findViewById(R.id.ctb_banner_recommend);
        recommendContainer = itemView.findViewById(R.id.rl_channel_rec);
        firstItem = itemView.findViewById(R.id.btn_rec_first);
        secondItem = itemView.findViewById(R.id.btn_rec_second);
        thirdItem = itemView.findViewById(R.id.btn_rec_third);
    }

    private void applyCoverSize(Book book, ImageView coverFile, boolean isFixedSize) {
        boolean isSquare = BookTypes.isSquareType(book.type);
        int width, height;

        // Fixed-size slots always use recSquareItemW by recSquareItemH, whatever the book type.
        if (isFixedSize) {
            width = sizeConfig.recSquareItemW;
            height = sizeConfig.recSquareItemH;
        } else {
            width = sizeConfig.recItemW;
            height = sizeConfig.recItemH;
        }
        // Only non-fixed slots follow the book's shape. With recItemW 150, a square book gets
        // 150x150 instead of 150 by recItemH.
        if (isSquare && !isFixedSize)
            height = width;

        ViewGroup.LayoutParams params = coverFile.getLayoutParams();
        params.width = width;
        params.height = height;
    }

    //------------------------绑定------------------------

    private void bindItemView(ChapterInfo goods, Book book, RecItemView itemView, boolean isFixedSize) {
        // bindSlot calls this only for slots it has just made visible.
        if (goods != null && book != null) {
            // The goods is stored as a tag on the view, so onClick can recover it from the tapped
            // view without an index.
            itemView.setTag(R.id.channel_rec_goods, goods);
            ViewUtils.setGoodsName(itemView.nameView, goods);
            ViewUtils.setDescription(itemView.introView, goods.description);
            String itemImageUrl = ImageHelper.getItemImageUrl(book);
            ImageHelper.loadNetworkImageByType(itemView.coverImage, itemImageUrl, book.type);
            ViewUtils.setTypeFlag(itemView.bookTypeFlag, book.typeFlag);
            applyCoverSize(book, itemView.coverImage, isFixedSize);
        }
    }

    /**
     * Slot 0 never uses fixed sizes, while slots 1 and 2 use them when matchCoverHeight is set.
     * Hidden slots are INVISIBLE, not GONE, so they keep their space and the other slots don't
     * shift. An index outside 0 to 2 does nothing.
     */
    private void bindSlot(ChapterInfo goods, Book book, int index, boolean isNull) {
        switch (index) {
            case 0:
                if (!isNull) {
                    firstItem.setVisibility(View.VISIBLE);
                    bindItemView(goods, book, firstItem, false);
                } else {
                    firstItem.setVisibility(View.INVISIBLE);
                }
                break;
            case 1:
                if (!isNull) {
                    secondItem.setVisibility(View.VISIBLE);
                    bindItemView(goods, book, secondItem, matchCoverHeight);
                } else {
                    secondItem.setVisibility(View.INVISIBLE);
                }
                break;
            case 2:
                if (!isNull) {
                    thirdItem.setVisibility(View.VISIBLE);
                    bindItemView(goods, book, thirdItem, matchCoverHeight);
                } else {
                    thirdItem.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    //------------------------点击监听------------------------

    private void setupListeners() {
        firstItem.setOnClickListener(this);
        secondItem.setOnClickListener(this);
        thirdItem.setOnClickListener(this);

        // The listener removes itself on its first call. So the container height is copied once,
        // from the first item's height at the first layout, and later rebinds do not update it.
        if (matchCoverHeight)
            firstItem.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = firstItem.getHeight();
                    firstItem.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    recommendContainer.getLayoutParams().height = height;
                }
            });
    }

    //-----------------------------------------------------LOGIC---------------------------------------------------------------------------------------

    public RecommendViewHolder(View itemView, ViewConfig sizeConfig, GoodsActionListener listener, boolean matchCoverHeight, int position) {
        super(itemView);
        this.matchCoverHeight = matchCoverHeight;
        rootView = itemView;
        this.sizeConfig = sizeConfig;
        this.listener = listener;
        this.position = position;

        bindViews(itemView);
        // Runs after bindViews, because it attaches listeners to the slot views that bindViews
        // finds.
        setupListeners();
    }

    public void bindData(int pPosition, Channel channel) {
        channelData = channel;

        int size = channel.goodsList.size();
        if (size > 0) {
            rootView.setVisibility(View.VISIBLE);

            // Starts true and is cleared by the first non-square book. Blank slots don't count,
            // and with matchCoverHeight the check is skipped.
            boolean isAllSquareCover = true;

            for (int i = 0; i < size; i++) {
                ChapterInfo goods = channel.goodsList.get(i);
                Book book = null;
                // A blank type or a goods entry with no books turns into an invisible slot. Slots
                // past the list size are never reached in this loop, so they are hidden after it.
                boolean isNullSlot = BookTypes.isBlankType(goods.type) || goods.books.isEmpty();
                if (!isNullSlot) {
                    book = goods.books.get(0);
                    if (!matchCoverHeight && isAllSquareCover && !BookTypes.isSquareType(book.type))
                        //并且不是方格
                        isAllSquareCover = false;
                }
                // Only the first three entries are bound. The loop breaks after index 2, so
                // entries past that never reach a slot.
                bindSlot(goods, book, i, isNullSlot);

                //只取前三条
                if (i == 2)
                    break;
            }
            // Hides the slots the loop didn't reach. With size 1, slots 1 and 2 are hidden. With
            // size 3 or more, this loop doesn't run.
            for (int i = size; i < 3; i++)
                bindSlot(null, null, i, true);

            // Three square books with matchCoverHeight false make all three slots use
            // squareCoverGroup. A single non-square book makes all three use recCoverGroupH
            // instead.
            if (!matchCoverHeight && isAllSquareCover) {
                firstItem.squareCoverGroup();
                secondItem.squareCoverGroup();
                thirdItem.squareCoverGroup();
            } else {
                firstItem.setCoverGroupH(sizeConfig.recCoverGroupH);
                secondItem.setCoverGroupH(sizeConfig.recCoverGroupH);
                thirdItem.setCoverGroupH(sizeConfig.recCoverGroupH);
            }
        } else {
            // GONE takes the row out of layout. The title bar and channel style below are still
            // bound.
            rootView.setVisibility(View.GONE);
        }

        ViewUtils.bindTitleBar(channel.titleType, channel.title, channel.moreType, titleBar, false);

        ViewUtils.applyChannelStyle(rootView, channel);
    }

    @Override
    public void onClick(View v) {
        // Only views tagged in bindItemView carry a goods. An untagged view gives null and the tap
        // is ignored.
        ChapterInfo goods = (ChapterInfo) v.getTag(R.id.channel_rec_goods);
        if (goods != null)
            listener.onGoodsClick(channelData, goods, false, position);
    }
}
