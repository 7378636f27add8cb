/*
 * Binds one message row: read flag, date, title, text and an accessory area whose cover, buy
 * controls and clicks depend on the message type and its attachment. bind first computes the
 * accessory state and action type, then picks cover and visibility, which reads that state, sizes
 * the cover and fills the text. Cover bitmaps load asynchronously and are applied only if the
 * cover's tag still holds the requested URL. Clicks report unread messages through the listener,
 * then route by view id to action callbacks, or post a pay-info event for bought books on phones.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.common.BookStateHelper;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.holder.PayInfoHolder;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.image.ImageLoader2;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.util.CacheKeyUtil;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private MessageActionListener listener;
    private ContentItem item;

    private int position;
    /**
     * Picks the action for a type-1 accessory click: 0 primary, 1 accessory required, anything
     * else extra; type-2 messages always set it to 2. A null attachment leaves it unchanged.
     */
    private int accessoryType;
    /**
     * 0 shows the arrow, 1 the login buy icon, 2 the buy icon; it also picks the buy button's
     * callback.
     */
    private int accessoryState;

    private View rootView;
    private View innerLayout;
    private View accessoryLayout;
    private View arrowView;
    private View buyButton;
    private ImageView buyIcon;
    private ImageView coverImage;

    private View readFlagView;
    private TextView titleText;
    private TextView dateText;
    private TextView contentText;
    private View accessoryText;

    private final int coverWidth;
    private final int coverHeight;

    public MessageViewHolder(View itemView, MessageActionListener listener, int coverWidth, int coverHeight) {
        super(itemView);
        bindViews(itemView);
        // setListeners needs the views found by bindViews.
        setListeners();

        this.listener = listener;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
    }

    private void bindViews(View view) {
        rootView = view;
        readFlagView = view.findViewById(R.id.ic_msg_read_flag);
        titleText = view.findViewById(R.id.tv_msg_title);
        dateText = view.findViewById(R.id.tv_msg_date);
        contentText = view.findViewById(R.id.tv_msg_content);
        accessoryText = view.findViewById(R.id.tv_msg_accessory);
        coverImage = view.findViewById(R.id.iv_msg_accessory_cover);
        accessoryLayout = view.findViewById(R.id.rl_msg_accessory);
        arrowView = view.findViewById(R.id.iv_msg_accessory_arrow);
        buyIcon = view.findViewById(R.id.iv_msg_accessory_buy);
        buyButton = view.findViewById(R.id.btn_msg_accessory_buy);
        innerLayout = view.findViewById(R.id.bl_msg_inner);
    }

    private void loadCover(String url, int defaultType) {
        // Requests a 54 by 72 bitmap cached under a key derived from the URL with a .mini suffix.
        ImageLoader2.loadBitmap(url, CacheKeyUtil.toKey(url + ".mini"), 54, 72, new ImageLoader2.ImageLoadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCached(Bitmap bitmap) {

            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // The holder may be rebound to another message while loading; the tag check drops
                // results for a URL it no longer shows.
                if (coverImage != null && url.equals(coverImage.getTag(R.id.iv_msg_accessory_cover))) {
                    coverImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure() {
                if (coverImage != null && url.equals(coverImage.getTag(R.id.iv_msg_accessory_cover))) {
                    // defaultType picks the placeholder; loadCoverImage passes the book type, or
                    // -1 when the attachment is not a Book.
                    ImageHelper.setDefaultImage(defaultType, coverImage);
                }
            }
        });
    }

    /**
     * Type 2 needs a series attachment and a non-null userInfo; with the accessoryType 2 set by
     * computeAccessoryState it calls onReadRequired. Type 1 needs a book attachment and userInfo.
     * Types 4 and 3 go straight to the login and download callbacks; other types do nothing.
     */
    private void onAccessoryClick() {
        switch (item.type) {
            // 书单消息
            case 2:
                BookInfo bookListInfo = item.attachment;

                if (bookListInfo != null && BookTypes.isSeries(bookListInfo.type) && BaseApplication.instance.userInfo != null) {
                    if (accessoryType == 0) {
                        listener.onPrimaryAction(item);
                    } else {
                        listener.onReadRequired(item);
                    }
                }
                break;

            // 单本消息
            case 1:
                BookInfo bookInfo = item.attachment;

                if (bookInfo != null && BookTypes.isBook(bookInfo.type) && BaseApplication.instance.userInfo != null) {
                    Book book = (Book) item.attachment;

                    //书城购物显示已购提示
                    if (CommonUtils.isPhone()) {
                        if (book.isChargeable() && book.isBought()) {
                            EventBus.getDefault().post(new PayInfoHolder(book));
                            break;
                        }
                    }

                    if (accessoryType == 0) {
                        listener.onPrimaryAction(item);
                    } else if (accessoryType == 1) {
                        listener.onAccessoryRequired(item);
                    } else {
                        listener.onExtraAction(item);
                    }
                }
                break;

            case 4:
                listener.onLoginRequired(item);
                break;

            case 3:
                listener.onDownloadRequired(item);
                break;
        }
    }

    private void showBuyState() {
        arrowView.setVisibility(View.VISIBLE);
        buyIcon.setVisibility(View.GONE);
        buyButton.setVisibility(View.GONE);
    }

    private void hideBuyState() {
        arrowView.setVisibility(View.GONE);
        buyIcon.setVisibility(View.VISIBLE);
        buyButton.setVisibility(View.VISIBLE);
    }

    /**
     * A null attachment counts as state 2 and keeps accessoryType from an earlier bind. Type 1
     * asks BookStateHelper for pay state and action type; type 2 is state 2 only when its pay type
     * needs purchase and it is not available, else 0. Other types keep earlier values.
     */
    private void computeAccessoryState() {
        if (item.attachment == null) {
            accessoryState = 2;
            return;
        }

        // 单本消息
        if (item.type == 1) {
            Book book = (Book) item.attachment;

            accessoryState = BookStateHelper.getPayState(book, book.chargeType, book.isAvailable());

            accessoryType = BookStateHelper.getActionType(accessoryState, book);

            // 书单消息
        } else if (item.type == 2) {
            // Type-2 attachments are taken as ChapterInfo; any other class here throws
            // ClassCastException.
            ChapterInfo chapterInfo = (ChapterInfo) item.attachment;

            if (BookTypes.needsPurchase(chapterInfo.payType) && !item.attachment.isAvailable()) {
                accessoryState = 2;
            } else {
                accessoryState = 0;
            }

            accessoryType = 2;
        }
    }

    private void loadCoverImage() {
        // Reset each bind because the VIP goods branch switches to FIT_CENTER and a reused holder
        // would keep it.
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String url = null;
        if (item.type == 2) {
            BookInfo bookInfo = item.attachment;

            if (bookInfo != null) {
                url = ImageHelper.getBooklistImageUrl(bookInfo.companyId, bookInfo.identifier, ((ChapterInfo) bookInfo).coverKey);
            }

            // The white placeholder hides the previous message's cover until the new bitmap
            // arrives.
            coverImage.setImageResource(com.luck.picture.lib.R.color.white);
            coverImage.setVisibility(View.VISIBLE);

            showContent();

            setBuyIcon();
        } else if (item.hasBook()) {
            BookInfo bookInfo = item.attachment;

            if (bookInfo != null) {
                url = ImageHelper.getItemLogoUrl((Book) bookInfo);
            }

            coverImage.setImageResource(com.luck.picture.lib.R.color.white);
            coverImage.setVisibility(View.VISIBLE);

            showContent();

            setBuyIcon();
        } else {
            if (item.isTextOnly()) {
                hideContent();
            } else if (item.isVipGoods()) {
                coverImage.setVisibility(View.VISIBLE);
                coverImage.setImageResource(R.mipmap.ic_vip_goods);

                showContent();
                showBuyState();

                arrowView.setVisibility(View.GONE);
                accessoryText.setVisibility(View.GONE);

                coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                coverImage.setVisibility(View.GONE);
                showContent();
                showBuyState();
            }
        }

        // Set even when null, so a late load for an earlier URL fails the tag check.
        coverImage.setTag(R.id.iv_msg_accessory_cover, url);

        if (!TextUtils.isEmpty(url)) {
            BookInfo bookInfo = item.attachment;

            if (bookInfo != null) {
                loadCover(url, bookInfo instanceof Book ? ((Book) bookInfo).bookType : -1);
            }
        }
    }

    /**
     * Relies on accessoryState from computeAccessoryState; any nonzero value other than 1 or 2
     * shows the buy controls without changing the icon.
     */
    private void setBuyIcon() {
        if (accessoryState == 0) {
            showBuyState();
        } else {
            hideBuyState();
            if (accessoryState == 2) {
                buyIcon.setImageResource(R.mipmap.btn_book_set_buy);
            } else if (accessoryState == 1) {
                buyIcon.setImageResource(R.mipmap.btn_book_set_login);
            }
        }
    }

    private void setCoverSize() {
        // Square attachments get a cover as tall as coverWidth.
        int useHeight = BookTypes.isSquareItem(item.attachment) ? coverWidth : coverHeight;

        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        params.height = useHeight;
        params.width = coverWidth;
    }

    private void hideContent() {
        accessoryLayout.setVisibility(View.GONE);
        innerLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        accessoryLayout.setVisibility(View.VISIBLE);
        innerLayout.setVisibility(View.VISIBLE);
        accessoryText.setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        rootView.setOnClickListener(this);
        accessoryLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }

    public void bind(ContentItem item, int position) {
        this.item = item;
        this.position = position;

        // Must run before loadCoverImage, whose setBuyIcon reads accessoryState.
        computeAccessoryState();

        loadCoverImage();

        setCoverSize();

        //show message date
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
        // item.time is taken as seconds and scaled to the milliseconds Date expects; the long
        // literal keeps the product from overflowing int.
        ViewUtils.setText(dateText, format.format(new Date(item.time * 1000L)));

        //show message title
        ViewUtils.setText(titleText, item.title);

        //show message content
        ViewUtils.setText(contentText, item.content);

        // 已读
        if (item.readState == 2) {
            rootView.setClickable(false);
            readFlagView.setVisibility(View.GONE);
        } else {
            rootView.setClickable(true);
            readFlagView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped by ClickGuard before any callback.
        if (ClickGuard.isFastClick()) return;

        // 未读
        if (item.readState == 1) {
            listener.onItemAction(position, item);
        }

        // VIP goods messages send every click to onMoreClick, whichever view was tapped.
        if (item.isVipGoods()) {
            listener.onMoreClick();
        } else {
            switch (v.getId()) {
                case R.id.rl_msg_accessory:
                    onAccessoryClick();
                    break;

                case R.id.rl_msg_container:
                    // Tapping the row itself only stops it from taking further clicks.
                    v.setClickable(false);
                    break;

                case R.id.btn_msg_accessory_buy:
                    // State 1 asks for the accessory and state 2 runs the primary action; state 0
                    // or a null attachment does nothing.
                    if (item.attachment != null) {
                        if (accessoryState == 1) {
                            listener.onAccessoryRequired(item);
                        } else if (accessoryState == 2) {
                            listener.onPrimaryAction(item);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Callbacks this holder invokes; which one depends on message type, accessory state and type,
     * and the tapped view.
     */
    public interface MessageActionListener {
        void onMoreClick();

        void onItemAction(int position, ContentItem msg);

        void onPrimaryAction(ContentItem item);

        void onLoginRequired(ContentItem item);

        void onReadRequired(ContentItem item);

        void onDownloadRequired(ContentItem item);

        void onAccessoryRequired(ContentItem item);

        void onExtraAction(ContentItem item);
    }
}
