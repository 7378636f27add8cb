/*
 * Binds one book to a grid cell, sizing cover and card from ViewConfig by orientation and by
 * whether the cell is an inside cell (isInside). The constructor caches flags and view references,
 * then wires clicks by device type. bind loads the cover and VIP badge, fills name, price and
 * action button, and applies sizes. For cells that are not inside cells it also fills author and
 * intro and shows or hides the divider by row. The action state chosen in bind is kept, so a later
 * click on the action button reaches BookStateHelper with that same state.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.common.BookStateHelper;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.config.ViewConfig;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.util.ViewUtils;

public class ImageListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Book item;
    private final ViewConfig config;
    private final BookActionListener2 handler;
    private final boolean isLandscape;
    private final boolean isInside;
    private final int spanCount;
    private final int itemCount;
    /**
     * Result of setupActionButton from the latest bind, handed back to handleAction when the
     * action button is clicked.
     */
    private int actionState;
    /**
     * Read once in the constructor, so every bind uses the login state from when the holder was
     * created.
     */
    private boolean hasLogin;

    private View itemView;
    private NetworkImageView coverImage;
    private NetworkImageView vipLogoView;
    private View cardLayout;
    private View textLayout;
    private TextView authorText, introText, nameText, curPriceText, oriPriceText;
    private ImageView actionButton;

    private View insideLineLayout;
    private View insideLineImage;
    /**
     * Chosen once from the landscape or portrait config values; applied only for non-tablet cells
     * that show content.
     */
    private int nameMarginTop, titleMarginTop, bottomPadding;

    private final boolean isPhone;
    private final boolean isTablet;

    private ImageView bookTypeFlag;

    public ImageListViewHolder(View itemView, Activity activity, boolean isLandscape, boolean isInside, int spanCount, ViewConfig config, BookActionListener2 handler, int itemCount) {
        super(itemView);
        //set text layout padding and margins
        bottomPadding = isLandscape ? config.landTextBottomPadding : config.portTextBottomPadding;
        titleMarginTop = isLandscape ? config.landIntroMarginTop : config.portIntroMarginTop;
        nameMarginTop = isLandscape ? config.landNameMarginTop : config.portNameMarginTop;

        this.isTablet = DeviceUtil.isTablet();

        this.itemCount = itemCount;
        this.spanCount = spanCount;
        this.isLandscape = isLandscape;
        this.itemView = itemView;
        this.isInside = isInside;
        this.hasLogin = CommonUtils.isLogin();
        this.isPhone = CommonUtils.isPhone();

        this.config = config;
        this.handler = handler;
        // bindViews reads isInside, assigned above, and must run before setupClicks, which sets
        // listeners on these views and changes the original price's layout rules.
        bindViews(itemView);

        setupClicks();
    }

    public void bind(int position, Book item, Boolean showContent, Channel channel) {
        this.item = item;

        // Square types get a cover as tall as it is wide; see applyLayoutParams.
        boolean hasType = BookTypes.isSquareType(item.bookType);

        String imgUrl = ImageHelper.getItemImageUrl(item);
        ImageHelper.loadNetworkImageByType(coverImage, imgUrl, item.bookType);

        //load vip badge
        if (item.isVip()) {
            vipLogoView.setImageUrl(BaseApplication.instance.appInfo.vipLogoUrl, BaseApplication.instance.imageLoader);
        } else {
            // A null URL clears a badge left from an earlier book when this holder is reused.
            vipLogoView.setImageUrl(null, BaseApplication.instance.imageLoader);
        }

        //show book name
        ViewUtils.setBookName(nameText, item);

        //show book price
        BookStateHelper.showPrice(item, oriPriceText, curPriceText, isCompact());

        // show book action button
        actionState = BookStateHelper.setupActionButton(hasLogin, item, actionButton, isPhone);

        applyLayoutParams(hasType, showContent);

        // Inside cells never looked up the author, intro or divider views, so those fields stay
        // null and are only used here.
        if (!isInside) {
            //show book author and introduction
            ViewUtils.setText(authorText, item.author);
            ViewUtils.setText(introText, item.intro);

            updateDivider(position, channel);
        }

        BookStateHelper.showTypeFlag(bookTypeFlag, item.flagType);
    }

    /**
     * Hides the divider on the grid's last row. With 7 items and 3 spans, 7 % 3 is 1, so the last
     * row starts at 7 - 1 = 6 and only position 6 hides its line; with 6 items the first branch
     * gives 6 - 3 = 3. spanCount must not be zero, or the modulo throws.
     */
    private void updateDivider(int position, Channel channel) {
        //划分线 - 最后一行隐藏
        if (itemCount % spanCount == 0) {
            if (position >= itemCount - spanCount) {
                insideLineLayout.setVisibility(View.GONE);
            } else {
                updateInsideLine(channel);
            }
        } else {
            if (position >= itemCount - itemCount % spanCount) {
                insideLineLayout.setVisibility(View.GONE);
            } else {
                updateInsideLine(channel);
            }
        }
    }

    private void bindViews(View view) {
        coverImage = view.findViewById(R.id.iv_img_list);
        vipLogoView = view.findViewById(R.id.iv_vip_logo);
        cardLayout = view.findViewById(R.id.rl_banner_img_list_card);
        textLayout = view.findViewById(R.id.rl_banner_img_list_text);
        nameText = view.findViewById(R.id.tv_img_list_name);
        curPriceText = view.findViewById(R.id.tv_img_list_cur_price);
        oriPriceText = view.findViewById(R.id.tv_img_list_ori_price);
        actionButton = view.findViewById(R.id.btn_img_list_action);
        bookTypeFlag = view.findViewById(R.id.iv_book_type_flag);

        if (!isInside) {
            authorText = view.findViewById(R.id.tv_img_list_author);
            introText = view.findViewById(R.id.tv_img_list_intro);
            insideLineLayout = view.findViewById(R.id.rl_img_inside_line);
            insideLineImage = view.findViewById(R.id.img_inside_line);
        }
    }

    /**
     * With no channel the line image is shown; otherwise the value from getLineHeight becomes the
     * line's height in pixels, and zero hides the line image.
     */
    private void updateInsideLine(Channel channel) {
        insideLineLayout.setVisibility(View.VISIBLE);

        if (channel == null) {
            insideLineImage.setVisibility(View.VISIBLE);
        } else {
            int lineColor = BookStateHelper.getLineHeight(channel);
            if (lineColor != 0) {
                insideLineImage.getLayoutParams().height = lineColor;
            } else {
                insideLineImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inside cells derive the card from the image plus padding on both sides, e.g. a 100 wide
     * image with 8 horizontal padding gives a 100 + 2 * 8 = 116 wide card; other cells read card
     * sizes straight from config.
     */
    private void applyLayoutParams(boolean hasType, boolean showContent) {
        int useImageWidth;
        int useImageHeight;
        int useCardWidth;
        int useCardHeight;
        //图片尺寸
        if (isInside) {
            if (isLandscape) {
                useImageWidth = config.landInsideImageWidth;
                useImageHeight = config.landInsideImageHeight;
            } else {
                useImageWidth = config.portInsideImageWidth;
                useImageHeight = config.portInsideImageHeight;
            }

            useCardWidth = useImageWidth + 2 * config.insideCardPaddingHorizontal;
            useCardHeight = useImageHeight + 2 * config.insideCardPaddingVertical;
        } else {
            if (isLandscape) {
                useImageWidth = config.landImageWidth;
                useImageHeight = config.landImageHeight;
                useCardWidth = config.landCardWidth;
                useCardHeight = config.landCardHeight;
            } else {
                useImageWidth = config.portImageWidth;
                useImageHeight = config.portImageHeight;
                useCardWidth = config.portCardWidth;
                useCardHeight = config.portCardHeight;
            }
        }

        // Square types use the image width for both sides.
        int height = hasType ? useImageWidth : useImageHeight;

        ViewGroup.LayoutParams imageCoverParams = coverImage.getLayoutParams();
        imageCoverParams.width = useImageWidth;
        imageCoverParams.height = height;

        //卡片尺寸
        if (!isInside) {
            RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();

            //卡片高度 隐藏或显示信息
            if (isTablet || !showContent) {
                cardParams.height = useCardHeight;
                cardParams.width = useCardWidth;
            } else {
                cardParams.width = useCardWidth;
                cardParams.height = useCardWidth;
            }

            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            textLayoutParams.height = isTablet || !showContent ? useCardHeight : useCardWidth;

            //非平板且显示简介情况下再进行下面尺寸调整
            if (isTablet || !showContent) {
                return;
            }

            //书名和简介的上边距
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) nameText.getLayoutParams();
            titleParams.setMargins(titleParams.leftMargin, nameMarginTop, titleParams.rightMargin, titleParams.bottomMargin);

            RelativeLayout.LayoutParams introParams = (RelativeLayout.LayoutParams) introText.getLayoutParams();
            introParams.setMargins(introParams.leftMargin, titleMarginTop, introParams.rightMargin, introParams.bottomMargin);

            //信息栏底部内边距
            textLayout.setPadding(textLayout.getPaddingLeft(), textLayout.getPaddingTop(), textLayout.getPaddingRight(), bottomPadding);
        } else {
            // Inside cells are square when content is shown and use the padded image height
            // otherwise.
            int height1 = showContent ? useCardWidth : useCardHeight;
            RelativeLayout.LayoutParams cardParams = (RelativeLayout.LayoutParams) cardLayout.getLayoutParams();
            cardParams.height = height1;
            cardParams.width = useCardWidth;
        }
    }

    /**
     * Compact price display applies only to non-phone, landscape, inside cells.
     */
    private boolean isCompact() {
        return !isPhone && isLandscape && isInside;
    }

    /**
     * Phones make the whole row clickable and move the original price to the parent's end; other
     * devices listen only on the cover and action button, so taps elsewhere do nothing.
     */
    private void setupClicks() {
        // 整个条目响应点击
        if (isPhone) {
            itemView.setOnClickListener(this);
            //原价放到右侧末尾
            RelativeLayout.LayoutParams oriPriceParams = (RelativeLayout.LayoutParams) oriPriceText.getLayoutParams();
            oriPriceParams.removeRule(RelativeLayout.START_OF);
            oriPriceParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            coverImage.setOnClickListener(this);
            actionButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // On phones the click comes from the row root, so it reaches onBookClick only if that
        // root's id is root_img_list; this holder sets no listener on the action button there.
        int i = v.getId();
        if (i == R.id.iv_img_list || i == R.id.root_img_list) {
            handler.onBookClick(item);
        } else if (i == R.id.btn_img_list_action) {
            BookStateHelper.handleAction(handler, item, actionState);
        }
    }
}
