/*
 * Static helpers that fill item views from model objects and turn a book's price and ownership
 * into small integer codes for callers to switch on. The text setters ignore a null view. The
 * price setters share formatPrice, so free items always read the same way. The decision methods
 * combine isOwned with the login state from DeviceUtil. Many methods are plain aliases of others.
 * Each decision method has its own numbering, so a code from one must never be read with another's
 * meaning.
 */
package com.bravano.vvportal.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.ChannelTitleBar;
import com.bravano.vvportal.customview.bigbannerpager.BigBannerIndicator;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.PeriodGoods;
import com.rd.PageIndicatorView;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Binding helpers of the item views: texts, prices, type badges, title bars and indicators,
 * plus the open / pay decision for an item.
 * <p>
 * Open modes: an item opens when it is free or bought; otherwise a guest is sent to the login
 * first and a signed-in user to the detail / pay page. No item opens unpaid.
 */
public class ViewUtils {

    /** Resource ids start at package 0x01; smaller ints passed as text are shown as numbers. */
    private static final int FIRST_RESOURCE_ID = 0x01000000;

    /**
     * Matches exactly eleven digits starting with 1; spaces, dashes or a leading plus fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Letters and digits only, at least one, so an empty string fails.
     */
    private static final Pattern STUDENT_NUMBER = Pattern.compile("^[A-Za-z0-9]+$");
    /**
     * Anchored at both ends, so 5 or 17 characters fail, and so does any symbol or space.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
    /** A link target that is a phone number or mail address, with or without its scheme. */
    private static final Pattern PHONE_OR_EMAIL = Pattern.compile(
            "^(tel:|mailto:)?([+\\d][\\d -]{4,}|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+)$");

    /** A book is downloaded when its download state is 3. */
    private static final int DOWNLOADED = 3;

    // ---- texts ----

    public static void setText(TextView view, CharSequence text) {
        // A null view is ignored, so callers can bind optional views without checks.
        if (view != null) {
            view.setText(text);
        }
    }

    /** A string resource (optionally formatted); a plain number is shown as it is. */
    public static void setText(TextView view, int resIdOrNumber, Object... args) {
        if (view == null) {
            return;
        }
        // Values below FIRST_RESOURCE_ID, including 0 and negatives, are printed as numbers (42
        // shows "42"); anything at or above is taken as a string id.
        if (resIdOrNumber < FIRST_RESOURCE_ID) {
            view.setText(String.valueOf(resIdOrNumber));
        } else if (args == null || args.length == 0) {
            // Without format arguments the id goes straight to TextView.setText, so any format
            // markers in the string show unfilled.
            view.setText(resIdOrNumber);
        } else {
            view.setText(view.getResources().getString(resIdOrNumber, args));
        }
    }

    public static void setTextRes(TextView view, int resId) {
        if (view != null) {
            view.setText(resId);
        }
    }

    public static void setFormattedText(TextView view, int resId, Object... args) {
        if (view != null) {
            // getString fills the resource's format markers with args; a null view skips the
            // lookup entirely.
            view.setText(view.getResources().getString(resId, args));
        }
    }

    public static void setTextSafely(TextView view, CharSequence text) {
        // Null becomes an empty string, which clears any text the view held before.
        setText(view, text == null ? "" : text);
    }

    /** Shows the text, or removes the view from the layout when there is none. */
    public static void setTextOrGone(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        // The text is set before the check, so a hidden view still holds the empty value; null and
        // "" both count as empty.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** Shows the text, or hides the view (keeping its space) when there is none. */
    public static void setTextOrHide(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        // INVISIBLE keeps the view's space, so neighbouring views do not shift between rows.
        view.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
    }

    public static void showText(TextView view, CharSequence text) {
        setTextOrGone(view, text);
    }

    public static void setDescription(TextView view, CharSequence text) {
        setTextOrGone(view, text);
    }

    public static void setBookName(TextView view, Book book) {
        // A null book clears the view instead of leaving the old name on a reused view.
        setText(view, book == null ? "" : book.name);
    }

    public static void setName(TextView view, ChapterInfo series) {
        setText(view, series == null ? "" : series.title);
    }

    public static void setGoodsName(TextView view, ChapterInfo goods) {
        setName(view, goods);
    }

    /** The name of a shelf item: a book's name or a series' title. */
    public static void setItemName(TextView view, BookInfo item) {
        // Book is checked first; null or any other type clears the view, since instanceof is false
        // for null.
        if (item instanceof Book) {
            setBookName(view, (Book) item);
        } else if (item instanceof ChapterInfo) {
            setName(view, (ChapterInfo) item);
        } else {
            setText(view, "");
        }
    }

    public static void setEnabled(boolean enabled, View... views) {
        // Null entries are skipped, so optional views can be passed as they are.
        for (View v : views) {
            if (v != null) {
                v.setEnabled(enabled);
            }
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    // ---- input checks ----

    public static boolean isValidAccount(String account) {
        // An account is valid as either a phone number or an email address; null is never valid.
        return account != null && (PHONE.matcher(account).matches() || EMAIL.matcher(account).matches());
    }

    public static boolean isValidStudentNumber(String number) {
        return number != null && STUDENT_NUMBER.matcher(number).matches();
    }

    /** A password must be 6 to 16 letters or digits, as its message (sts_12016) says. */
    public static boolean isPasswordInvalid(String password) {
        // Null counts as invalid, so a missing password gets the same result as a malformed one.
        return password == null || !PASSWORD.matcher(password).matches();
    }

    public static boolean isPhoneOrEmail(String target) {
        // Surrounding spaces are trimmed before matching; the tel: or mailto: prefix may be
        // present or absent.
        return target != null && PHONE_OR_EMAIL.matcher(target.trim()).matches();
    }

    // ---- open and pay decisions ----

    private static boolean isOwned(Book book) {
        // A book that is free or purchased counts as owned; both open decisions below start from
        // this.
        return book.isFree() || book.isPurchased();
    }

    /** 0 open, 1 log in first, 2 go to the course / pay path (an owned course opens its course page). */
    public static int getPayMode(Book book) {
        if (isOwned(book)) {
            // An owned course still returns 2, so the caller takes the course path; any other
            // owned book returns 0 and opens.
            return BookTypes.isCourse(book.bookType) ? 2 : 0;
        }
        // When the book is not owned, a signed-in user gets 2 and a guest gets 1; for example, an
        // unbought video viewed by a guest gives 1.
        return DeviceUtil.isLoggedIn() ? 2 : 1;
    }

    /** 2 open, 1 log in first, 0 show the detail page (where it can be bought). */
    public static int getOpenType(Book book) {
        if (isOwned(book)) {
            return 2;
        }
        // Here 0 means the detail page, unlike getPayMode, where 0 opens: an unbought book gives 0
        // when signed in and 1 for a guest, and a free book gives 2.
        return DeviceUtil.isLoggedIn() ? 0 : 1;
    }

    public static int getBookStatus(Book book) {
        // Returns the same codes as getOpenType.
        return getOpenType(book);
    }

    public static int getOpenState(Book book) {
        return getOpenType(book);
    }

    /**
     * For the player: 2 locked (not free and not bought), 1 not downloaded (a downloadable
     * format whose file is missing), 0 playable.
     */
    public static int getBookState(Book book, int type, boolean isFree) {
        // Only the isFree argument is checked, not book.isFree(), so the caller decides whether
        // the book is free; a lock takes priority over a missing download.
        if (!isFree && !book.isPurchased()) {
            return 2;
        }
        // A course, by either the passed type or the book's own type, skips the download check;
        // any other format needs download state 3, so a bought audio book at state 2 gives 1.
        if (!BookTypes.isCourse(type) && !BookTypes.isCourse(book.bookType) && book.downloadState != DOWNLOADED) {
            return 1;
        }
        return 0;
    }

    /**
     * Price display of a detail page: 0 readable (free, bought, or free to a VIP member when the
     * price level allows it), 1 a guest must log in first, 2 to be bought at its price.
     */
    public static int calcPrice(BookInfo info, double price, int priceLevel) {
        // A zero or negative price is readable at once; the purchase check applies only when info
        // is a Book, so other BookInfo types rely on the price alone.
        if (price <= 0 || (info instanceof Book && ((Book) info).isPurchased())) {
            return 0;
        }
        // Login is checked before VIP status, so a guest is asked to log in even for an item a VIP
        // would read free.
        if (!DeviceUtil.isLoggedIn()) {
            return 1;
        }
        // A priceLevel of 0 or less keeps the price even for a VIP, so price 9.9 at level 0 gives
        // 2; userInfo is read only for signed-in users.
        if (priceLevel > 0 && BaseApplication.instance.userInfo.isVip()) {
            return 0;
        }
        return 2;
    }

    /** 2 when a priced item offers a trial, 0 for a readable one, 1 otherwise. */
    public static int calcPriceResult(int displayPrice, BookInfo info) {
        // Expects a code from calcPrice; for 0 it returns before reading info, so info may be null
        // only then, while codes 1 and 2 both go on to the trial check.
        if (displayPrice == 0) {
            return 0;
        }
        return info.isTrial ? 2 : 1;
    }

    /**
     * 0 sold only within its package, 1 to be bought, 2 free or already bought (chargeState 1
     * means bought).
     */
    public static int getPriceType(Book book, int chargeType, int chargeState) {
        // A charge type that isChargeType rejects, or chargeState 1, means nothing is left to pay;
        // this is checked before the package rule.
        if (!BookTypes.isChargeType(chargeType) || chargeState == 1) {
            return 2;
        }
        // A series book sold only by purchase returns 0 (package only); every other charged book
        // returns 1.
        if (book.isSeriesBook() && book.isOnlyPurchase()) {
            return 0;
        }
        return 1;
    }

    /** A purchase made since the type was computed opens the book. */
    public static int checkPriceType(int priceType, Book book) {
        // Only codes 0 and 1 are raised to 2; a 2 is kept even when isPurchased is false.
        if (priceType != 2 && book.isPurchased()) {
            return 2;
        }
        return priceType;
    }

    // ---- prices ----

    /** [0] the unit (part / per-lesson) price, [1] the price now asked for the whole. */
    public static double[] getPeriodPrices(PeriodGoods goods) {
        // A discount of 0 or less counts as none: price 100 with discount 80 gives {100, 80}, and
        // with discount 0 gives {100, 100}.
        double current = goods.discountPrice > 0 ? goods.discountPrice : goods.price;
        return new double[]{goods.price, current};
    }

    public static double[] getPrices(PeriodGoods goods) {
        return getPeriodPrices(goods);
    }

    public static double getBookPrice(Book book) {
        return book.price;
    }

    public static double getPrice(Book book) {
        return book.price;
    }

    /** The book's own price, before any period-goods discount. */
    public static double calcPrice(Book book) {
        return book.price;
    }

    private static String formatPrice(Resources res, double price) {
        // Zero and negative prices show the free string instead of an amount.
        if (price <= 0) {
            return res.getString(R.string.settings_price_free);
        }
        String unit = BaseApplication.instance.appInfo.currencyUnit;
        // The unit and price fill the format string; a null unit becomes empty, so the format
        // still gets both arguments.
        return res.getString(R.string.settings_price_format, unit == null ? "" : unit, price);
    }

    public static void setPriceText(Resources res, TextView view, double price) {
        setText(view, formatPrice(res, price));
    }

    /** The original price, struck through, shown only when it is above the current one. */
    public static void setPriceText(Resources res, TextView view, double originalPrice, double currentPrice) {
        setOriginalPrice(res, view, originalPrice, currentPrice);
    }

    public static void setCurrentPrice(Resources res, TextView view, double price) {
        setPriceText(res, view, price);
    }

    public static void setOriginalPrice(Resources res, TextView view, double originalPrice, double currentPrice) {
        if (view == null) {
            return;
        }
        // The view shows only when the original price is strictly higher; equal prices, as with no
        // discount, hide it with GONE.
        if (originalPrice > currentPrice) {
            view.setText(formatPrice(res, originalPrice));
            // The strike flag is OR-ed onto the view's existing paint flags, keeping the others.
            view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /** A book's price, with its period-goods discount as the current price when there is one. */
    public static void setPrice(Book book, TextView originalView, TextView currentView) {
        Resources res = BaseApplication.instance.getResources();
        double current = book.price;
        // Only a positive discountPrice replaces the price: price 50 with discount 30 shows 30 as
        // current and 50 struck through, and without periodGoods only 50 shows.
        if (book.periodGoods != null && book.periodGoods.discountPrice > 0) {
            current = book.periodGoods.discountPrice;
        }
        setCurrentPrice(res, currentView, current);
        setOriginalPrice(res, originalView, book.price, current);
    }

    // ---- badges ----

    /** The small badge of a book's format; formats without one hide the badge. */
    public static void setBookTypeFlag(ImageView view, int format) {
        if (view == null) {
            return;
        }
        int icon = 0;
        // The first matching format wins; audio, radio and listening books share the audio icon.
        if (BookTypes.isAudio(format) || BookTypes.isRadio(format) || BookTypes.isListeningBook(format)) {
            icon = R.mipmap.ic_course_menu_audio;
        } else if (BookTypes.isVideo(format)) {
            icon = R.mipmap.ic_course_menu_video;
        } else if (BookTypes.isMicroLib(format)) {
            icon = R.mipmap.ic_flag_micro_lib;
        }
        // An icon of 0 means no format matched, and GONE stops the badge from taking space.
        if (icon == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setImageResource(icon);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setTypeFlag(ImageView view, int format) {
        setBookTypeFlag(view, format);
    }

    // ---- channel views ----

    /** Title and subtitle of a channel; false when the bar ends up hidden. */
    /** The channel's own flag form: showMore is 1 when the row has a "more" button. */
    public static boolean bindChannelTitle(String title, String subtitle, int showMore, ChannelTitleBar titleBar) {
        // Any nonzero showMore counts as true, not only 1.
        return bindChannelTitle(title, subtitle, showMore != 0, titleBar);
    }

    public static boolean bindChannelTitle(String title, String subtitle, boolean showMore, ChannelTitleBar titleBar) {
        titleBar.setTitleAndSubtitle(title, subtitle, showMore);
        // Reads the visibility after setTitleAndSubtitle has run, so whatever that call sets is
        // what gets reported.
        return titleBar.getVisibility() == View.VISIBLE;
    }

    /** Title type 0 hides the title; more type 0 hides the more button. */
    public static void bindTitleBar(int titleType, String title, int moreType, ChannelTitleBar titleBar, boolean slider) {
        // Returns with the bar GONE, so title and moreType are ignored.
        if (titleType == 0) {
            titleBar.setVisibility(View.GONE);
            return;
        }
        // Visibility is set back to VISIBLE for a bar that an earlier bind hid; the subtitle is
        // passed as null.
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitleAndSubtitle(title, null, moreType != 0);
    }

    public static void bindSliderTitleBar(int titleType, String title, int moreType, ChannelTitleBar titleBar, boolean slider) {
        bindTitleBar(titleType, title, moreType, titleBar, slider);
    }

    public static void showChannelView(View root, Channel channel) {
        // A null channel hides the whole root.
        root.setVisibility(channel == null ? View.GONE : View.VISIBLE);
    }

    public static void applyChannelStyle(View root, Channel channel) {
        showChannelView(root, channel);
    }

    /**
     * Page dots for a list shown perPage items at a time (the dots follow their pager); hidden
     * when hideSingle and there is at most one page. Returns whether the dots show.
     */
    public static boolean bindIndicator(List<?> items, PageIndicatorView indicator, int perPage, boolean hideSingle) {
        int pages = pageCount(items, perPage);
        // The dots hide only when hideSingle is set and there is at most one page; without
        // hideSingle they show even for an empty list.
        boolean visible = !(hideSingle && pages <= 1);
        indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        return visible;
    }

    public static boolean bindIndicator(List<?> items, BigBannerIndicator indicator, int perPage, boolean hideSingle) {
        int pages = pageCount(items, perPage);
        // The dots are rebuilt on every call, before the visibility decision.
        indicator.rebuildIndicators();
        boolean visible = !(hideSingle && pages <= 1);
        indicator.setVisibility(visible ? View.VISIBLE : View.GONE);
        return visible;
    }

    private static int pageCount(List<?> items, int perPage) {
        // A null list counts as empty.
        int size = items == null ? 0 : items.size();
        // A perPage of 0 or less is treated as 1, so the division below never divides by zero.
        int per = Math.max(1, perPage);
        // Ceiling division: 7 items at 3 per page gives (7 + 2) / 3 = 3 pages.
        return (size + per - 1) / per;
    }

    /** 1 when a book of the package is still to be bought (the button buys), else 2 (it reads). */
    public static int bindActionButton(ChapterInfo bookPackage, ImageView button) {
        int mode = 2;
        // Stops at the first book that is neither free nor bought, while an empty package stays at
        // 2; books must not be null.
        for (Book book : bookPackage.books) {
            if (!isOwned(book)) {
                mode = 1;
                break;
            }
        }
        // The buy icon is always set; only the visibility follows the mode.
        button.setImageResource(R.mipmap.ic_bs_flag_buy);
        button.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        return mode;
    }

    /** The banner's page animation, with pages spaced by margin pixels. */
    public static void setPageTransformer(ViewPager.PageTransformer transformer, ViewPager pager, int margin) {
        // Passing false keeps the pages' normal drawing order.
        pager.setPageTransformer(false, transformer);
        pager.setPageMargin(margin);
    }

    // ---- sizes and layout ----

    public static GridLayoutManager createGridLayoutManager(Context context) {
        // Five columns on a pad and three otherwise.
        return new GridLayoutManager(context, DeviceUtil.isPad() ? 5 : 3);
    }

    /** Logo of a micro-library search channel: a third of the screen wide, 2:1. */
    public static float[] getLogoSize() {
        // A 1080-pixel screen, for example, gives a 360 by 180 logo.
        float w = DeviceUtil.getScreenWidth() / 3f;
        return new float[]{w, w / 2f};
    }

    /** Cover of a micro-library group: screen wide, 16:9. */
    public static float getCoverHeight() {
        // A 1080-pixel width, for example, gives a height of 607.5.
        return DeviceUtil.getScreenWidth() * 9f / 16f;
    }

    /**
     * Scales the reading-record layout (one big cover, a column of two and a column of four) to
     * fill screenWidth: [0,1] big cover, [2,3] a two-column item, [4,5] a four-column item.
     */
    public static int[] computeRecordSizes(int coverWidth, int coverHeight, int record2Width, int record2Height,
                                           int record4Width, int record4Height, int record2MarginT, int record4MarginT,
                                           int screenWidth, double ratio) {
        // Clamped to at least 1, so zero design widths do not divide by zero.
        int designWidth = Math.max(1, coverWidth + record2Width + record4Width);
        // Widths scale by screen width over design width: 300 + 200 + 100 = 600 on a 1200 screen
        // gives scale 2 and a 600-pixel cover.
        double scale = (double) screenWidth / designWidth;
        int cw = (int) (coverWidth * scale);
        // The cover height follows ratio: 600 at 1.4 gives 840.
        int ch = (int) (cw * ratio);
        int r2w = (int) (record2Width * scale);
        // Two items and one margin share the cover height, so (840 - 20) / 2 = 410; a negative
        // result clamps to 0.
        int r2h = Math.max(0, (ch - record2MarginT) / 2);
        int r4w = (int) (record4Width * scale);
        // Four items and three margins share the cover height, so (840 - 3 * 10) / 4 = 202 after
        // truncation.
        int r4h = Math.max(0, (ch - 3 * record4MarginT) / 4);
        return new int[]{cw, ch, r2w, r2h, r4w, r4h};
    }

    /** Keeps the group with the given id inside the container when the screen is short. */
    public static void fitContent(ViewGroup container, View content, int groupId) {
        // Posted so it runs after layout, when real heights are known.
        container.post(() -> {
            View group = content.findViewById(groupId);
            // A container height of 0 means it has not been laid out yet, so nothing changes; the
            // group is only ever shrunk, never grown.
            if (group != null && group.getHeight() > container.getHeight() && container.getHeight() > 0) {
                ViewGroup.LayoutParams lp = group.getLayoutParams();
                lp.height = container.getHeight();
                group.setLayoutParams(lp);
            }
        });
    }

    /** The toolbar carries the id of the book it belongs to. */
    public static void applyBookId(View toolBar, int bookId) {
        // The int is boxed to Integer, so code that reads the tag must cast it to Integer.
        toolBar.setTag(bookId);
    }

    // ---- book detail block ----

    public static void setDetailTitle(TextView view, Resources res) {
        setText(view, res.getString(R.string.settings_detail_title));
    }

    /** The facts block of a book's detail page; an unknown fact hides its line. */
    public static void setBookDetails(TextView pageText, TextView numText, TextView sizeText, TextView publishRightText,
                                      TextView categoryText, TextView validPeriodText, BookDetailData data, Resources res) {
        // data.book must not be null, since every line below reads it.
        Book book = data.book;
        // A count of 0 or less passes null, which setTextOrGone hides.
        setTextOrGone(pageText, book.pageCount > 0 ? res.getString(R.string.settings_detail_pages, book.pageCount) : null);
        setTextOrGone(numText, book.wordCount > 0 ? res.getString(R.string.settings_detail_words, book.wordCount) : null);
        // The byte count is shown in the short unit form from Android's Formatter.
        setTextOrGone(sizeText, book.fileSize > 0
                ? res.getString(R.string.settings_detail_size, Formatter.formatShortFileSize(BaseApplication.instance, book.fileSize))
                : null);
        setTextOrGone(publishRightText, TextUtils.isEmpty(book.publisher) ? null
                : res.getString(R.string.settings_detail_publisher, book.publisher));
        setTextOrGone(categoryText, TextUtils.isEmpty(data.category) ? null
                : res.getString(R.string.settings_detail_category, data.category));
        // The validity line always shows: a positive day count gives the days text, and anything
        // else gives the forever text.
        setText(validPeriodText, book.validDays > 0
                ? res.getString(R.string.settings_detail_valid_days, book.validDays)
                : res.getString(R.string.settings_detail_valid_forever));
    }
}
