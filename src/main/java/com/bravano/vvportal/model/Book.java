/*
 * Adds to the inherited BookInfo the store, shelf and record data of one book or course, held in
 * public fields whose lists start empty so callers can iterate them without null checks. Its query
 * methods derive purchase and access states from members inherited from BookInfo (isFree,
 * isPurchased, isTrial, chargeType, periodGoods, statType) and from the int fields here, most of
 * which mean true only when they are 1. getChargeState orders those checks so that free wins over
 * owned, owned wins over trial, and anything else is locked. Equality and hashing use only id and
 * type.
 */
package com.bravano.vvportal.model;

import android.text.TextUtils;

import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.database.model.IntPair;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.util.BookTypes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A book or course of the store with everything the detail, shelf, viewer and player pages show
 * of it: texts, sizes, its lessons and media, its goods, and the reading records kept for it.
 */
public class Book extends BookInfo {

    /** Charge states returned by {@link #getChargeState()}. */
    public static final int CHARGE_STATE_FREE = 0;
    public static final int CHARGE_STATE_OWNED = 1;
    public static final int CHARGE_STATE_TRIAL = 2;
    public static final int CHARGE_STATE_LOCKED = 3;

    public String bookName;
    public String bookIdentifier;
    public String title;
    public String subtitle;
    public String author;
    public String publisher;
    public String summary;
    public String intro;
    public int parentId;
    public int ownerId;
    public String ownerKey;
    public int cateId;
    public String cateIdentifier;
    public int bookCatalogId;
    public int itemType;
    public int goodsId;
    public int fileType;
    public int flagType;
    public int typeFlag;
    public int imageType;
    public int displayStyle;
    /** 1 when the detail page is shown before the book is opened. */
    public int detailFirst;
    public int bookMode;
    public int bookSource;
    public int sourceType;
    public int buyType;
    public int statisticCategory;
    public long fileSize;
    public int pageCount;
    public int totalPages;
    public int wordCount;
    public int pageNo;
    public int validDays;
    public long updateTime;
    public double salePrice;
    public int userLevel;
    /** Membership level a VIP book asks for; 0 for a book that is not a VIP book. */
    public int vipLevel;
    /** Lessons up to this order are free. */
    public int freeOrder;
    /** Lessons (or pages, chapters) up to this number are open on trial. */
    public int trialCount;
    public int previewCount;
    public int showMore;
    public int recordIndex;
    /** 1 when this course belongs to a classroom group. */
    public int classroomGroup;
    /** 1 when the content can be shared. */
    public int shareState;
    /** 1 when the book can only be bought as a whole. */
    public int onlyPurchase;
    /** 1 when an advertisement plays before the content. */
    public int adState;
    /** 1 when the course was studied to the end. */
    public int finished;
    /** Server folder and resource id the book's images are stored under. */
    public String subDomain;
    public String resId;
    /** BookTypes price type: PRICE_FREE or a paid price type. */
    public int priceType;
    /** 0 free, otherwise the book is sold only at its price. */
    public int priceMode;
    public int status;
    public int typeCode;
    public int courseType;
    public int saleStatus;
    public int flagCode;
    public int bookFlag;
    /** How the trial is limited: 2 by pages, 3 by time. */
    public int trialType;
    public int buyCount;
    /** Download state before the current download started. */
    public int lastDownloadState;
    public int lastLessonId;
    /** 1 when the title bar of the detail page uses the book's own style and buttons. */
    public int titleStyle;
    /** 1 when members read the book free. */
    public int vipFree;
    /** 1 when the content is not open to this user (for example by region). */
    public int restricted;
    /** Set once the full detail was loaded, not only the shelf data. */
    public boolean complete;
    public String customText;
    public double recordProgress;
    public List<SpecialFilter> filters = new ArrayList<>();
    public String trialUrl;
    public String lrcUrl;
    public String srtUrl;
    public Goods goods;
    public List<Goods> goodsList = new ArrayList<>();
    /** The lessons a part purchase of the book picks from (the store's group authorisation). */
    public List<MediaItem2> groupList = new ArrayList<>();
    /** Keys of the goods the authorization check found bought. */
    public Set<String> authKeys = new HashSet<>();
    public List<String> freeLessonIds = new ArrayList<>();
    public List<String> purchasedIds = new ArrayList<>();
    public List<String> trialFolderIds = new ArrayList<>();
    /** The book's tag words, shown as clickable tags on its detail page. */
    public List<String> tags = new ArrayList<>();
    public List<MediaItem2> lessons = new ArrayList<>();
    public List<MediaItem2> lessonList = new ArrayList<>();
    public List<MediaItem2> mediaItems = new ArrayList<>();
    public List<MediaItem2> mediaList = new ArrayList<>();
    public List<MediaItem2> pageList = new ArrayList<>();
    public MaterialRecord materialRecord;
    public MaterialRecord lastMaterialRecord;
    public MediaRecord lastRecord;
    /** Course id and content id of the statistic record, looked up once. */
    public IntPair statPair;

    /** The course id held in a statistic pair. */
    public static int getBookId(IntPair pair) {
        // The course id is taken from pair.first, and a null pair throws NullPointerException.
        return pair.first;
    }

    public void setAuthorized(boolean authorized) {
        // This sets the inherited purchased field; isBought, needsPayment and getChargeState read
        // purchase through isPurchased().
        this.purchased = authorized;
    }

    public boolean isBought() {
        return isPurchased();
    }

    public boolean isTrial() {
        return isTrial;
    }

    public boolean isChargeable() {
        return !isFree();
    }

    public boolean isVip() {
        return vipLevel > 0;
    }

    public boolean isLocked() {
        return !isAvailable();
    }

    public boolean isPreview() {
        // Preview means on trial while neither owned nor free, so a free book on trial is not a
        // preview.
        return isTrial && !isPurchased() && !isFree();
    }

    public boolean needsPayment() {
        // This is true only for a paid book that is not owned; a free book never needs payment,
        // whatever its purchase flag.
        return isChargeable() && !isPurchased();
    }

    public boolean isPayable() {
        // It narrows needsPayment to the charge types that BookTypes.isPayableCharge accepts.
        return needsPayment() && BookTypes.isPayableCharge(chargeType);
    }

    /** A payment can be started: the book is paid, not owned yet and has goods to buy. */
    public boolean isPayAvailable() {
        // Any one of a single goods, a non-empty goods list or period goods is enough to offer a
        // purchase.
        return needsPayment() && (goods != null || !goodsList.isEmpty() || periodGoods != null);
    }

    public boolean isOnlyPurchase() {
        return onlyPurchase == 1;
    }

    public boolean isSeriesBook() {
        return BookTypes.isSeriesBook(this);
    }

    public boolean isCourse() {
        return BookTypes.isCourse(bookType);
    }

    public boolean isSimpleCourse() {
        // A course with zero or one lesson counts as simple, and the count comes from lessons, not
        // from lessonList or mediaItems.
        return isCourse() && lessons.size() <= 1;
    }

    public boolean isCourseFinished() {
        return finished == 1;
    }

    /** A course is ready to play once its media are loaded. */
    public boolean isReady() {
        // Readiness and getCount both use mediaItems, so a course whose lessons are known but
        // whose media are not loaded is not ready and counts 0.
        return !mediaItems.isEmpty();
    }

    public int getCount() {
        return mediaItems.size();
    }

    /** Read from the downloaded files rather than online. */
    public boolean isOffline() {
        // Only downloadState 3 counts as offline; any other value is read online.
        return downloadState == 3;
    }

    public boolean isDetailFirst() {
        return detailFirst == 1;
    }

    public boolean isClassroomGroup() {
        return classroomGroup == 1;
    }

    /** Books and courses are recorded in the statistics; link items are not. */
    public boolean isStatisticBook() {
        // Every item that BookTypes does not class as a link item is recorded, whatever its other
        // type fields.
        return !BookTypes.isLinkItem(this);
    }

    public boolean canShare() {
        return shareState == 1;
    }

    public boolean isShareEnabled() {
        return canShare();
    }

    public boolean hasAd() {
        return adState == 1;
    }

    public boolean hasRecord() {
        return materialRecord != null || lastRecord != null;
    }

    /** The trial clip's address; one the server gives relative to itself is made whole on its host. */
    public String getTrialUrl() {
        if (TextUtils.isEmpty(trialUrl)) {
            return "";
        }
        return trialUrl.contains("://") ? trialUrl : "http://" + LogConfig.host + trialUrl;
    }

    public int getBookMode() {
        return bookMode;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getChargeType() {
        return chargeType;
    }

    public int getChargeState() {
        // The order decides the overlapping cases: a free book that is also bought reports FREE,
        // and a bought book still flagged as trial reports OWNED.
        if (isFree()) return CHARGE_STATE_FREE;
        if (isPurchased()) return CHARGE_STATE_OWNED;
        if (isTrial) return CHARGE_STATE_TRIAL;
        return CHARGE_STATE_LOCKED;
    }

    public int getPurchaseStatus() {
        return getChargeState();
    }

    /** State of the period goods of this book: its charge state while those goods are active. */
    public int getPeriodState() {
        // Without period goods, or with inactive ones, the state is LOCKED even for a free book;
        // with active ones it is the normal charge state.
        return periodGoods != null && periodGoods.isActive() ? getChargeState() : CHARGE_STATE_LOCKED;
    }

    public int getPriceLevel() {
        return vipLevel;
    }

    /** Statistic content type code of this book ("tct"). */
    public int getTct() {
        // getTct, getStatCode and getStatisticType all return the inherited statType, while
        // getStatisticValue returns statisticCategory instead.
        return statType;
    }

    public int getStatCode() {
        return statType;
    }

    public int getStatisticType() {
        return statType;
    }

    public int getStatisticValue() {
        return statisticCategory;
    }

    public int getSubType() {
        // The sub type is the inherited bookType, the same value that isCourse tests.
        return bookType;
    }

    public int getRecordIndex() {
        return recordIndex;
    }

    public int getType() {
        return type;
    }

    public boolean needsTitleStyle() {
        // needsTitleStyle and hasTitleActions read the same titleStyle flag, so they always agree.
        return titleStyle == 1;
    }

    public boolean hasTitleActions() {
        return titleStyle == 1;
    }

    public boolean isRestricted() {
        return restricted == 1;
    }

    public boolean isVipAvailable() {
        return vipFree == 1;
    }

    public boolean isIncomplete() {
        return !complete;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Book other = (Book) o;
        // Two books are equal when id and type match, whatever else differs, so a fully loaded
        // copy equals a shelf copy of the same book. The getClass check means an object of another
        // class never equals a Book.
        return id == other.id && type == other.type;
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, so equal books hash alike. Example: id 5 and
        // type 2 give 31 * 5 + 2 = 157.
        return 31 * id + type;
    }
}
