/*
 * Holds the numeric codes for item types, book formats, and charge, pay and purchase types, and
 * answers yes/no questions about a code or a model object. Most predicates are a single
 * comparison. Many are second names that delegate to one primary check, so changing a primary rule
 * changes all of its other names. Predicates that take objects return false for null, except
 * isUnavailable. isCourse and isSpecialType accept item types and formats alike, because the two
 * code ranges are disjoint.
 */
package com.bravano.vvportal.util;

import android.text.TextUtils;

import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.ItemRecord;

/**
 * The type codes the server and the local records use, and the questions the app asks of them.
 * <ul>
 * <li>item type ({@code type}, goods type, the kind id of a shelf record): {@link #TYPE_BOOK}
 * ... {@link #TYPE_COURSE} (1-8);</li>
 * <li>book format ({@code bookType}, content type, type code): {@link #FORMAT_PDF} ...
 * {@link #FORMAT_DB} (11-26), 0 for records older than formats. The two ranges do not overlap,
 * so a course can be asked about by either code;</li>
 * <li>charge type: {@link #CHARGE_FREE}...; pay type of a chapter: {@link #PAY_FREE}...</li>
 * <li>purchase type: {@link #PURCHASE_BOOK}, {@link #PURCHASE_MEMBER}.</li>
 * </ul>
 */
public class BookTypes {

    // item types
    public static final int TYPE_BLANK = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_SERIES = 2;
    public static final int TYPE_CHAPTER = 3;
    public static final int TYPE_SPECIAL_PAGE = 4;
    public static final int TYPE_VIP = 5;
    public static final int TYPE_LINK = 6;
    public static final int TYPE_BOOK_SET = 7;
    public static final int TYPE_COURSE = 8;

    // book formats
    public static final int FORMAT_LEGACY = 0;
    /**
     * Formats run without gaps from 11 to 26, and isValidType checks that range, so a format added
     * past 26 counts as valid only once FORMAT_LAST reaches it.
     */
    public static final int FORMAT_PDF = 11;
    public static final int FORMAT_EPUB = 12;
    public static final int FORMAT_AUDIO = 13;
    public static final int FORMAT_VIDEO = 14;
    public static final int FORMAT_MULTIMEDIA = 15;
    public static final int FORMAT_PICTURE_BOOK = 16;
    public static final int FORMAT_WHOLE_PAGE = 17;
    public static final int FORMAT_MAGAZINE = 18;
    public static final int FORMAT_RADIO = 19;
    public static final int FORMAT_LISTENING = 20;
    public static final int FORMAT_COURSE = 21;
    public static final int FORMAT_LIVE_COURSE = 22;
    public static final int FORMAT_MICRO_LIB = 23;
    public static final int FORMAT_ANSWER_CARD = 24;
    public static final int FORMAT_MATERIAL = 25;
    public static final int FORMAT_DB = 26;
    /**
     * The upper bound of valid formats, read by isValidType.
     */
    private static final int FORMAT_LAST = FORMAT_DB;

    // charge types
    public static final int CHARGE_FREE = 0;
    public static final int CHARGE_PAID = 1;
    public static final int CHARGE_MEMBER = 2;
    /**
     * Paid-or-member (3) counts as both payable and member, in isPayableCharge and isMemberCharge.
     */
    public static final int CHARGE_PAID_OR_MEMBER = 3;

    // chapter pay types
    public static final int PAY_FREE = 0;
    public static final int PAY_PURCHASE = 1;
    public static final int PAY_SUBSCRIBE_SET = 2;
    public static final int PAY_PAID_SET = 3;

    // purchase types
    public static final int PURCHASE_BOOK = 1;
    public static final int PURCHASE_MEMBER = 2;

    /**
     * The free price, the valid chapter state and the reader event mode are each one code,
     * compared by a single check below.
     */
    public static final int PRICE_FREE = 0;
    public static final int STATE_VALID = 1;
    public static final int EVENT_READER = 1;

    // ---- item types ----

    public static boolean isBlankType(int type) {
        return type == TYPE_BLANK;
    }

    public static boolean isBook(int type) {
        return type == TYPE_BOOK;
    }

    /**
     * isBookType and isSingleBook(int) are further names for isBook; each passes only for 1.
     */
    public static boolean isBookType(int type) {
        return isBook(type);
    }

    public static boolean isSingleBook(int type) {
        return isBook(type);
    }

    /** A shelf record of one book (its id is the record's kind). */
    public static boolean isSingleBook(ItemRecord record) {
        // A shelf record keeps its kind in id, so the test compares record.id; for example, a
        // record with id 1 is a single book.
        return record != null && isBook(record.id);
    }

    public static boolean isBookRecord(ItemRecord record) {
        // The same test as isSingleBook(ItemRecord), including false for null.
        return isSingleBook(record);
    }

    public static boolean isBookSet(int type) {
        return type == TYPE_BOOK_SET;
    }

    public static boolean isSeries(int type) {
        return type == TYPE_SERIES;
    }

    public static boolean isSeriesType(int type) {
        return isSeries(type);
    }

    public static boolean isSeriesBook(Book book) {
        return book != null && isSeries(book.type);
    }

    public static boolean isChapter(int type) {
        return type == TYPE_CHAPTER;
    }

    public static boolean isChapterType(int type) {
        return isChapter(type);
    }

    public static boolean isSpecialPage(int type) {
        return type == TYPE_SPECIAL_PAGE;
    }

    public static boolean isSpecialColumn(int type) {
        return isSpecialPage(type);
    }

    public static boolean isVip(int type) {
        return type == TYPE_VIP;
    }

    public static boolean isVipType(int type) {
        return isVip(type);
    }

    /** Item types the app can show. */
    public static boolean isSupported(int type) {
        // Accepts 1 through 8, so blank (0) and any unknown code are rejected.
        return type >= TYPE_BOOK && type <= TYPE_COURSE;
    }

    public static boolean isLinkItem(BookInfo info) {
        return info != null && info.type == TYPE_LINK;
    }

    /** Items read only while online: links, radio and live courses. */
    public static boolean isOnlineOnly(BookInfo info) {
        // Links are found by item type, but radio and live courses by format; a bookType of 19
        // makes an item online-only whatever its type.
        return info != null && (isLinkItem(info) || isRadio(info.bookType) || isLiveCourse(info.bookType));
    }

    /** Items with no file of their own to download. */
    public static boolean isNoDownload(BookInfo info) {
        // Only item types are tested here, so an item of type 1 counts as downloadable whatever
        // its format.
        return info != null && (isSeries(info.type) || isSpecialPage(info.type) || isVip(info.type)
                || isBookSet(info.type) || isLinkItem(info));
    }

    /** A chapter the app renders itself, as opposed to one that opens a web page. */
    public static boolean isNativeChapter(ChapterInfo chapter) {
        // A null or empty url means the app renders the chapter; any url at all means a web page.
        return chapter != null && TextUtils.isEmpty(chapter.url);
    }

    public static boolean isUnavailable(ChapterInfo chapter) {
        // A null chapter counts as unavailable, and so does any state other than 1, such as 0 or
        // 2.
        return chapter == null || !isValidState(chapter.state);
    }

    public static boolean isValidState(int state) {
        return state == STATE_VALID;
    }

    // ---- formats ----

    public static boolean isValidType(int format) {
        // Accepts 11 through 26; legacy 0 fails, so old records need isLegacy.
        return format >= FORMAT_PDF && format <= FORMAT_LAST;
    }

    public static boolean isValid(int format) {
        // isValid, isSupportedType and isSupportedFormat all delegate to isValidType.
        return isValidType(format);
    }

    public static boolean isSupportedType(int format) {
        return isValidType(format);
    }

    public static boolean isSupportedFormat(int format) {
        return isValidType(format);
    }

    /** Records written before formats were stored. */
    public static boolean isLegacy(int format) {
        // Legacy 0 lies outside 11-26, so a legacy record fails isValidType and every
        // single-format check.
        return format == FORMAT_LEGACY;
    }

    public static boolean isPdf(int format) {
        return format == FORMAT_PDF;
    }

    public static boolean isPageBook(int format) {
        return isPdf(format);
    }

    public static boolean isWholePageBook(int format) {
        return format == FORMAT_WHOLE_PAGE;
    }

    public static boolean isEpub(int format) {
        return format == FORMAT_EPUB;
    }

    public static boolean isAudio(int format) {
        return format == FORMAT_AUDIO;
    }

    public static boolean isVideo(int format) {
        return format == FORMAT_VIDEO;
    }

    public static boolean isMultimedia(int format) {
        return format == FORMAT_MULTIMEDIA;
    }

    public static boolean isMultimediaBook(int format) {
        return isMultimedia(format);
    }

    public static boolean isSingleMediaBook(int format) {
        // Audio (13) and video (14) are the single-media formats; isMediaType adds multimedia
        // (15).
        return isAudio(format) || isVideo(format);
    }

    public static boolean isMediaType(int format) {
        return isSingleMediaBook(format) || isMultimedia(format);
    }

    public static boolean isMediaBook(int format) {
        return isMediaType(format);
    }

    public static boolean isMediaBook(Book book) {
        // A null book is not media; otherwise bookType decides.
        return book != null && isMediaType(book.bookType);
    }

    public static boolean isPictureBook(int format) {
        return format == FORMAT_PICTURE_BOOK;
    }

    public static boolean isMagazine(int format) {
        return format == FORMAT_MAGAZINE;
    }

    public static boolean isRadio(int format) {
        return format == FORMAT_RADIO;
    }

    public static boolean isListeningBook(int format) {
        return format == FORMAT_LISTENING;
    }

    public static boolean isLessonCourse(int format) {
        return format == FORMAT_COURSE;
    }

    public static boolean isCourseBook(int format) {
        return isLessonCourse(format);
    }

    public static boolean isLiveCourse(int format) {
        return format == FORMAT_LIVE_COURSE;
    }

    /** A course item, or a book in one of the course formats. */
    public static boolean isCourse(int typeOrFormat) {
        // The item code 8 and the formats 21 and 22 all pass. Item codes stop at 8 and formats
        // start at 11, so no code can be read as the wrong kind.
        return typeOrFormat == TYPE_COURSE || isLessonCourse(typeOrFormat) || isLiveCourse(typeOrFormat);
    }

    public static boolean isMicroLib(int format) {
        return format == FORMAT_MICRO_LIB;
    }

    public static boolean isAnswerCard(int format) {
        return format == FORMAT_ANSWER_CARD;
    }

    public static boolean isMaterialBook(int format) {
        return format == FORMAT_MATERIAL;
    }

    public static boolean isDB(int format) {
        return format == FORMAT_DB;
    }

    /** Formats shown with their own mark in the reading records: courses and micro libraries. */
    public static boolean isSpecialType(int format) {
        // Passes for 21, 22 and 23, and for 8 through isCourse.
        return isCourse(format) || isMicroLib(format);
    }

    /** Formats downloaded as one whole file, so a finished download means fully loaded. */
    public static boolean isCompletable(int format) {
        // Media, magazine, listening and course formats return false here.
        return isPdf(format) || isEpub(format) || isPictureBook(format) || isWholePageBook(format);
    }

    /** Sound formats have square covers. */
    public static boolean isSquareType(int format) {
        // Audio 13, radio 19 and listening 20 are square; video 14 is not.
        return isAudio(format) || isRadio(format) || isListeningBook(format);
    }

    public static boolean isSquareCover(int format) {
        return isSquareType(format);
    }

    public static boolean hasSquareCover(Book book) {
        // A null book has no square cover; otherwise bookType decides.
        return book != null && isSquareType(book.bookType);
    }

    public static boolean isSquareBook(Book book) {
        return hasSquareCover(book);
    }

    public static boolean isSquareItem(BookInfo info) {
        return info != null && isSquareType(info.bookType);
    }

    /** A book item whose format has a square cover. */
    public static boolean isCompatible(int itemType, int format) {
        // Both conditions must hold. Item type 1 with format 13 passes; type 8 with 13, or type 1
        // with 11, does not.
        return isBook(itemType) && isSquareType(format);
    }

    public static void warnUnsupported(int format) {
        // Only logs; the caller decides what to do with the format.
        LogFiles.logInfo("unsupported book format " + format);
    }

    // ---- charges, prices and purchases ----

    public static boolean isChargeType(int chargeType) {
        // Any non-zero charge type counts, including member-only (2).
        return chargeType != CHARGE_FREE;
    }

    public static boolean isPurchasable(int chargeType) {
        return isChargeType(chargeType);
    }

    public static boolean isPayableCharge(int chargeType) {
        // Codes 1 and 3 are payable; member-only 2 is not.
        return chargeType == CHARGE_PAID || chargeType == CHARGE_PAID_OR_MEMBER;
    }

    public static boolean isMemberCharge(int chargeType) {
        // Codes 2 and 3 allow members; paid-only 1 does not.
        return chargeType == CHARGE_MEMBER || chargeType == CHARGE_PAID_OR_MEMBER;
    }

    public static boolean isFreeType(int priceType) {
        // Compares a price type with 0; this is separate from the charge codes, even though both
        // use 0 for free.
        return priceType == PRICE_FREE;
    }

    public static boolean needsPurchase(int payType) {
        // Only pay type 1 requires buying the chapter; set types 2 and 3 have their own checks.
        return payType == PAY_PURCHASE;
    }

    public static boolean isSubscribeSet(int payType) {
        return payType == PAY_SUBSCRIBE_SET;
    }

    public static boolean isPaidSet(int payType) {
        return payType == PAY_PAID_SET;
    }

    public static boolean isBookPurchase(int purchaseType) {
        return purchaseType == PURCHASE_BOOK;
    }

    public static boolean isMemberPurchase(int purchaseType) {
        return purchaseType == PURCHASE_MEMBER;
    }

    // ---- other codes ----

    /** Categories with negative ids are not stored locally. */
    public static boolean isExcludedType(int categoryId) {
        // Any negative id is excluded; zero and positive ids are stored.
        return categoryId < 0;
    }

    public static boolean isReaderEvent(int eventMode) {
        return eventMode == EVENT_READER;
    }
}
