/*
 * Binds one bookshelf cell, which holds either a single book or a book set, with its cover, name,
 * price or count text, download progress, corner badges, bottom action button and delete button.
 * bind first works out a state code from the charge type, the purchase state, the user type and
 * the download state. It then uses that code to choose the bottom button and badge, and to show
 * the progress bar. A long press enters edit mode, shows the action buttons and posts a delayed
 * auto-hide on the handler it was given. Clicks on the item, the delete button and the bottom
 * button are passed to the OnBookShelfClickListener with the holder position and the record.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.BookDownloadProgressBar;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.holder.PayInfoHolder;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.listener.BookShelfCallback;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ItemRecord;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.helper.ViewHelper;

import org.greenrobot.eventbus.EventBus;

//书架-- 书籍item holder
public class BookShelfViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Callbacks for taps on this cell; onBottomButtonClick also receives buttonState so the
     * receiver can tell download, free, buy and downloading apart.
     */
    public interface OnBookShelfClickListener {
        void onItemClick(View v, int pos, ItemRecord itemRecord);

        void onBottomButtonClick(View v, int pos, ItemRecord itemRecord, int buttonState);

        void onDeleteClick(View v, int pos, ItemRecord itemRecord);

        void onReadClick(View v, int pos, ItemRecord itemRecord);
    }

//    书籍封面宽度
    private final int textWidth;
//    书籍封面高度
    private final int textHeight;
//   书籍背景
    private View coverContainer;
    private View textPositionView;
//    书籍封面图
    private NetworkImageView coverImage;
//    书籍名
    private TextView nameText;
//    书籍补充信息
    private TextView priceText;
//    补充信息的底框
    private View bottomBg;
//    底框内图标
    private ImageView bottomButtonIcon;
//    底框内文字
    private TextView bottomButtonText;
//    封面角标
    private ImageView bookFlag;
//    书籍类型角标
    private ImageView bookTypeFlag;
//    进度条
    private BookDownloadProgressBar progressBar;
//    删除按钮
    private View deleteButton;
//    新增数量
    private TextView addCountText;
//    书籍类型条目对应的书籍
    private Book book;
//    当前条目
    private ItemRecord item;
    /**
     * Both isBookItem and book are refreshed at the start of every bind; book is null whenever the
     * record is not a book record.
     */
    private boolean isBookItem;
    private final DismissRunnable dismissRunnable;
    /**
     * cancelDismiss clears every pending callback and message on this handler, not only
     * dismissRunnable.
     */
    private final Handler handler;
    private final BookShelfCallback callback;
    private final int coverWidth;
    private final int coverHeight;

    /**
     * With mode 2 a long press also shows the delete button; with mode 1 a long press does nothing
     * when the current state has no action.
     */
    private int mode;
    public int position;
    private OnBookShelfClickListener listener;
//    底部按钮状态：1 会员免费，2 购买，3 无按钮，4 下载
    private int stateCode;
    /**
     * Set by the button setters: 1 download, 2 member free, 3 buy, 4 downloading; it is passed to
     * onBottomButtonClick.
     */
    private int buttonState;
    /**
     * hideFlag sets this to true and every button setter sets it back to false, so it stays true
     * for state 3, for state 2 with active period goods, and for state 4 items that cannot be
     * downloaded.
     */
    private boolean isActionDisabled;

    public BookShelfViewHolder(View itemView, BookShelfCallback callback, Handler handler, int textWidth, int textHeight, int coverWidth, int coverHeight) {
        super(itemView);
        // Views must be found before the listeners are attached; applyLayoutSizes runs last
        // because it reads the size fields assigned just above.
        bindViews(itemView);
        itemView.setOnLongClickListener(this);
        itemView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        bottomBg.setOnClickListener(this);

        this.callback = callback;
        this.handler = handler;
        dismissRunnable = new DismissRunnable();
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        applyLayoutSizes();
    }

//    绑定数据、更新数据
    public void bind(ItemRecord itemRecord, int position, int mode) {
        this.mode = mode;
        item = itemRecord;
        this.position = position;
//        书籍类型变量，更新
        updateBookReference();
//       设置封面尺寸：书籍宽为textWidth，高度依书籍类型为textWidth或textHeight
        applyCoverSize();
//        获取封面，刷新封面
        updateCover();
//        设置标题
        ViewUtils.setItemName(nameText, itemRecord.owner);
        Resources res = BaseApplication.instance.getResources();
//        更新下方按钮的状态类型
        updateStateByType(res);
//        依据状态类型，更新底部按钮
        updateBottomState(res);
//        更新进度
        updateProgress(res);
//        显示增加的目录数量
        updateAddCount();

//        如果进入编辑态
        if (itemRecord.enabled) {
            deleteButton.setVisibility(View.VISIBLE);
            bottomBg.setVisibility(View.VISIBLE);
        } else {
//        如果取消编辑态
            hideActionButtons();
        }
//        若为书籍类型，显示左下角类型角标
        if (BookTypes.isBook(itemRecord.id)) {
            ViewHelper.setBookTypeFlag(bookTypeFlag, ((Book) itemRecord.owner).fileType);
        } else {
            bookTypeFlag.setVisibility(View.GONE);
        }
    }

    public void setListener(OnBookShelfClickListener listener) {
        this.listener = listener;
    }

    private void bindViews(View rootView) {
        coverContainer = rootView.findViewById(R.id.rl_bs_cover);
        textPositionView = rootView.findViewById(R.id.bs_text_position);
        coverImage = rootView.findViewById(R.id.bs_book_cover);
        bottomButtonIcon = rootView.findViewById(R.id.iv_bs_bottom_btn);
        bottomButtonText = rootView.findViewById(R.id.tv_bs_bottom_btn);
        bottomBg = rootView.findViewById(R.id.bs_bottom_bg);
        bookFlag = rootView.findViewById(R.id.bs_book_flag);
        bookTypeFlag = rootView.findViewById(R.id.iv_book_type_flag);
        progressBar = rootView.findViewById(R.id.bs_pb);
        deleteButton = rootView.findViewById(R.id.btn_bs_delete);
        nameText = rootView.findViewById(R.id.tv_bs_book_name);
        priceText = rootView.findViewById(R.id.tv_bs_book_price);
        addCountText = rootView.findViewById(R.id.tv_add_count);
    }

//    依据收费类型、购买状态和用户类型确定书籍的状态值，并更新价格
    private void updateButtonState(Resources res) {
        Book b = (Book) item.owner;
        int chargeType = b.chargeType;
        if (chargeType == 3) {
            if (!b.isPurchased()) {
                stateCode = 2;
                updatePriceForBook(res);
                return;
            }
            updateStateCode();
        } else if (chargeType == 2) {
            if (!b.isPurchased()) {
                UserInfo user = BaseApplication.instance.userInfo;
                if (user != null && user.userType == 2) {
                    stateCode = 1;
                } else {
                    updateStateCode();
                }
            } else {
                updateStateCode();
            }
        } else if (chargeType == 1 || chargeType == 4) {
            updateStateCode();
        } else {
            // Other charge types leave stateCode and the price text as they were from the previous
            // bind.
            return;
        }
        updatePrice(res);
    }

//    加载cover
    private void updateCover() {
        // A plain white placeholder and error image are used; a record that is neither a book nor
        // a set loads no new cover.
        coverImage.setDefaultImageResId(com.luck.picture.lib.R.color.white);
        coverImage.setErrorImageResId(com.luck.picture.lib.R.color.white);
        if (BookTypes.isBook(item.id)) {
            Book b = (Book) item.owner;
            String url = ImageHelper.getItemImageUrl(b);
            ImageHelper.loadNetworkImageByType(coverImage, url, b.bookType);
        } else if (BookTypes.isBookSet(item.id)) {
            BookInfo bookInfo = item.owner;
            // Set covers are built from the company id, the item id and the set's cover key; the
            // owner is assumed to be a ChapterInfo.
            String url = ImageHelper.getBooklistImageUrl(bookInfo.companyId,
                    bookInfo.itemId,
                    ((ChapterInfo) bookInfo).coverKey);
            ImageHelper.loadNetworkImage(coverImage, url);
        }
    }

//    是否添加了目录
    private void updateAddCount() {
        if (BookTypes.isBookSet(item.id)) {
            int count = ((ChapterInfo) item.owner).newCount;
            // A count of zero hides the label; INVISIBLE keeps its layout space.
            if (count != 0) {
                addCountText.setVisibility(View.VISIBLE);
                ViewUtils.setText(addCountText, String.valueOf(count));
                return;
            }
        }
        addCountText.setVisibility(View.INVISIBLE);
    }

//    显示书籍价格：微课程不显示，价格为0时显示对应文案
    private void updatePrice(Resources res) {
        Book b = (Book) item.owner;
        if (BookTypes.isMicroLib(b.bookType)) {
            ViewUtils.setText(priceText, null);
        } else {
            double price = b.salePrice;
            // An exact 0.0 sale price shows the free text from resources instead of a formatted
            // price.
            if (price == 0.0) {
                ViewUtils.setText(priceText, res.getString(R.string.sts_19017));
            } else {
                ViewUtils.setPriceText(res, priceText, price);
            }
        }
    }

//    state更新 --包括 是否有角标；下方按钮显示的样式：buy/free/download
    private void updateBottomState(Resources res) {
        // Called first so every branch starts with the badge hidden and actions disabled, and only
        // the button setters enable them again.
        hideFlag();
        switch (stateCode) {
            case 1:
                setFreeState(res);
                break;
            case 2:
                if (book == null) {
                    setBuyState(res);
                    break;
                }
                PeriodGoods pg = book.periodGoods;
                // An unpurchased book with active period goods gets no buy button and no badge.
                if (pg != null && pg.isActive()) {
                    hideFlag();
                } else {
                    setBuyState(res);
                }
                break;
            case 3:
                hideFlag();
                break;
            case 4:
                // Link, online-only and non-downloadable items get no bottom button; for the
                // others, download states 1 and 4 show the downloading label and any other state
                // shows the download label.
                if (BookTypes.isLinkItem(item.owner) || BookTypes.isOnlineOnly(item.owner) || BookTypes.isNoDownload(item.owner)) {
                    bottomBg.setVisibility(View.INVISIBLE);
                } else {
                    bottomBg.setVisibility(View.VISIBLE);
//                    下载状态信息
                    int downloadState = item.owner.downloadState;
//                    正下载/等待下载
                    if (downloadState == 1 ||
                            downloadState == 4) {
                        setDownloadingState(res);
                    } else {
                        setDownloadState(res);
                    }
                }
                break;
        }
    }

//    展示价格信息
    private void updatePriceForBook(Resources res) {
        Book b = (Book) item.owner;
        PeriodGoods pg = b.periodGoods;

//        如果包期
        if (pg != null && pg.isActive())
            updatePrice(res);
        else {
            double price = ViewUtils.getBookPrice(b);
            ViewUtils.setPriceText(res, priceText, price);
        }
    }

    private void updatePriceForSet(Resources res) {
        // An unpurchased paid set gets stateCode 2 and its price; any other set gets a
        // download-based state and a count of its books.
        boolean isPremium = BookTypes.isPaidSet(((ChapterInfo) item.owner).payType);

        if (!item.owner.isPurchased() && isPremium) {
            stateCode = 2;
            updatePriceText(res);
        } else {
            updateStateCode();
            updateSetCountText(res);
        }
    }

//    依据下载状态确定状态值：已下载不显示按钮，否则显示下载按钮
    private void updateStateCode() {
        // Download state 3 means downloaded and gives state 3, which has no button; any other
        // value gives state 4, the download button.
        if (item.owner.downloadState != 3) {
            stateCode = 4;
        } else {
            stateCode = 3;
        }
    }

    private void updateSetCountText(Resources res) {
        // Formats the number of books in the set into the count string.
        ViewUtils.setText(priceText, String.format(res.getString(R.string.sts_19001), ((ChapterInfo) item.owner).books.size()));
    }

    private void updateProgress(Resources res) {
        // Online-only and non-downloadable items hide the bar and skip every other rule.
        if (BookTypes.isNoDownload(item.owner) || BookTypes.isOnlineOnly(item.owner)) {
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
//        会员免费/需购买时只显示空进度条
        if (stateCode == 2 || stateCode == 1) {
            resetProgress(res);
            return;
        }
        // The reset first means state 0 and any unlisted state end with an empty, visible bar in
        // the default colour.
        resetProgress(res);
//        获取下载状态值、progress值
        int downloadState = item.owner.downloadState;
        int progress = item.owner.downloadProgress;

        switch (downloadState) {
//            已下载
            case 3:
                progressBar.setVisibility(View.INVISIBLE);
                break;
//            未下载
            case 0:
                break;
//            正下载
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressColor(res.getColor(R.color.bs_progress_downloading));
                progressBar.setProgress(progress);
                break;
//            暂停
            case 2:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressColor(res.getColor(R.color.bs_progress_default));
                progressBar.setProgress(progress);
                break;
//            等待下载
            case 4:
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressColor(res.getColor(R.color.bs_progress_waiting));
                progressBar.setProgress(progress);
                break;
        }
    }

    private void resetProgress(Resources res) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgressColor(res.getColor(R.color.bs_progress_default));
        progressBar.setProgress(0.0F);
    }

    private void updatePriceText(Resources res) {
        ViewUtils.setPriceText(res, priceText, item.owner.price);
    }

    private void applyCoverSize() {
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
//        img是普通书籍，height为textHeight
        params.width = textWidth;
        // Example: with textWidth 100 and textHeight 140, a square-cover book gets 100 by 100, and
        // every other record, including sets, gets 100 by 140.
        params.height = isBookItem && book != null && BookTypes.hasSquareCover(book) ? textWidth : textHeight;
    }

    private void updateStateByType(Resources res) {
        if (BookTypes.isBook(item.id)) {
            updateButtonState(res);
        } else if (BookTypes.isBookSet(item.id)) {
            updatePriceForSet(res);
        }
    }

    private void updateBookReference() {
        isBookItem = BookTypes.isBookRecord(item);
        book = isBookItem ? (Book) item.owner : null;
    }

//    正下载/等待下载时的底部按钮
    private void setDownloadingState(Resources res) {
        isActionDisabled = false;
        buttonState = 4;
        bottomBg.setBackgroundColor(res.getColor(R.color.blue_transparent));
        ViewUtils.setText(bottomButtonText, res.getString(R.string.sts_18009));
        bottomButtonIcon.setImageResource(R.mipmap.ic_bookshelf_downloading);
    }

    private void setBuyState(Resources res) {
        isActionDisabled = false;
        buttonState = 3;
        bottomBg.setBackgroundColor(res.getColor(R.color.bs_btn_bg_buy));
        // Subscription-type sets get their own label instead of the usual buy text.
        if (item.owner instanceof ChapterInfo && BookTypes.isSubscribeSet(((ChapterInfo) item.owner).payType)) {
            ViewUtils.setText(bottomButtonText, res.getString(R.string.sts_13048));
        } else {
            ViewUtils.setText(bottomButtonText, res.getString(R.string.sts_13032));
        }
        bottomButtonIcon.setImageResource(R.mipmap.ic_bookshelf_buy);

        bookFlag.setVisibility(View.VISIBLE);
        ImageView imageView;
        int resid;
        // The badge is always bookFlag; media books and micro-lib books get their own buy badges,
        // and everything else, including sets, gets the default buy badge.
        if (isBookItem && book != null) {
            if (BookTypes.isMediaBook(book)) {
                imageView = bookFlag;
                resid = R.mipmap.ic_bs_flag_buy_meida;
            } else if (BookTypes.isMicroLib(book.bookType)) {
                imageView = bookFlag;
                resid = R.mipmap.ic_flag_micro_lib;
            } else {
                imageView = bookFlag;
                resid = R.mipmap.ic_bs_flag_buy;
            }
        } else {
            imageView = bookFlag;
            resid = R.mipmap.ic_bs_flag_buy;
        }
        imageView.setImageResource(resid);
    }

    private void hideFlag() {
        isActionDisabled = true;
        bookFlag.setVisibility(View.INVISIBLE);
    }

    private void setFreeState(Resources res) {
        isActionDisabled = false;
        buttonState = 2;
        bottomBg.setBackgroundColor(res.getColor(R.color.bs_btn_bg_free));
        ViewUtils.setText(bottomButtonText, res.getString(R.string.sts_12013));
        bottomButtonIcon.setImageResource(R.mipmap.ic_bookshelf_member_free);

        // Member-free items show the login badge on the cover.
        bookFlag.setVisibility(View.VISIBLE);
        bookFlag.setImageResource(R.mipmap.ic_bs_flag_login);
    }

//    未下载时的底部按钮
    private void setDownloadState(Resources res) {
        isActionDisabled = false;
        buttonState = 1;
        bottomBg.setBackgroundColor(res.getColor(R.color.blue_transparent));
        ViewUtils.setText(bottomButtonText, res.getString(R.string.sts_18006));
        bottomButtonIcon.setImageResource(R.mipmap.ic_bookshelf_download);
        bookFlag.setVisibility(View.INVISIBLE);
    }

//    设置封面容器和文字区域的尺寸
    private void applyLayoutSizes() {
        // The cover container takes the cover size and the text area takes the text size; both are
        // changed in place on their existing layout params.
        ViewGroup.LayoutParams params = coverContainer.getLayoutParams();
        params.width = coverWidth;
        params.height = coverHeight;

        params = textPositionView.getLayoutParams();
        params.width = textWidth;
        params.height = textHeight;
    }

    /**
     * Posted after a long press; the buttons are hidden only if the callback allows it at that
     * moment, and otherwise stay until a later click or rebind.
     */
    class DismissRunnable implements Runnable {

        @Override
        public void run() {
            if (callback.canAutoDismiss()) {
                hideActionButtons();
            }
        }
    }

//    显示编辑按钮，延时后自动隐藏
    private void showActionButtons(int pos) {
        // Marked on the record so that a rebind keeps the buttons visible, since bind reads
        // enabled.
        item.enabled = true;
        // Clears the earlier delay before posting a new one, so repeated long presses restart the
        // timer instead of stacking hides.
        cancelDismiss();
        callback.onEditModeChanged(true, pos);
//        删除按钮
        if (mode == 2) {
            deleteButton.setVisibility(View.VISIBLE);
        }
//       底部按钮
        if (!isActionDisabled) {
            bottomBg.setVisibility(View.VISIBLE);
        }
        // The added-count label is hidden while editing; hideActionButtons brings it back through
        // updateAddCount.
        addCountText.setVisibility(View.INVISIBLE);

        // The auto-hide delay comes from an integer resource.
        handler.postDelayed(dismissRunnable, BaseApplication.instance.getResources().getInteger(R.integer.bs_long_click_dismiss_time));
    }

    private void hideActionButtons() {
        item.enabled = false;
        cancelDismiss();
        callback.onEditModeChanged(false, -1);
        bottomBg.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        updateAddCount();
    }

    private void cancelDismiss() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped for all three targets, including delete and the bottom
        // button.
        if(ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // Edit mode is left before the listener runs, so the listener sees the record with
            // enabled already false.
            case R.id.btn_bs_delete:
                hideActionButtons();
                listener.onDeleteClick(v, position, item);
                break;
            case R.id.bs_bottom_bg:
                hideActionButtons();
                listener.onBottomButtonClick(v, position, item, buttonState);
                break;
            default:
                // While the callback reports busy, item taps are ignored; the delete and bottom
                // buttons are not affected by this check.
                if (callback.isBusy()) {
                    break;
                }
                if (BookTypes.isBook(item.id)) {
                    Book b = (Book) item.owner;
                    // A book that needs payment and can be paid for posts a PayInfoHolder on the
                    // default EventBus and sends a broadcast instead of opening.
                    if (b.needsPayment() && b.isPayAvailable()) {
                        EventBus.getDefault().post(new PayInfoHolder(b));
                        BroadcastHelper.broadcast();
                    } else {
                        listener.onItemClick(v, position, item);
                    }
                } else if (BookTypes.isBookSet(item.id) || BookTypes.isSeries(item.id)) {
                    // A series record opens its series page.
                    listener.onReadClick(v, position, item);
                }
        }
    }

    @Override
//    长按显示编辑按钮
    public boolean onLongClick(View v) {
        // Returning true consumes the long press in every branch, so no click follows it.
        if (mode == 1 && isActionDisabled) {
            return true;
        }

        if (callback.isBusy()) {
            return true;
        } else {
            showActionButtons(position);
            return true;
        }
    }
}
