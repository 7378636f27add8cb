/*
 * Holds everything one channel row needs: title bar and "more" settings, layout counts, page
 * theme, and the entry lists it can show. Every list starts empty, so a channel whose data lacks a
 * list still iterates as empty instead of throwing. Only layoutType is interpreted here, through
 * the four is* checks; every other setting is stored and returned as it is.
 */
package com.bravano.vvportal.model;

import com.bravano.vvportal.microlib.model.MicroBook;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.model.MicroLibComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One channel (row) of a store, book-set or micro library page: its title bar settings, its
 * layout, and the entries it shows.
 */
public class Channel implements Serializable {

    /** News layouts a channel can force on its entries, see {@link #layoutType}. */
    public static final int LAYOUT_LEFT = 1;
    public static final int LAYOUT_RIGHT = 2;
    public static final int LAYOUT_TOP = 3;
    /**
     * LAYOUT_TEXT is 4, while a BookLoadEvent treats any layout code other than 1 to 3 as text.
     * The two agree on 1 to 3, and a channel value of 4 lands in the entry's text case.
     */
    public static final int LAYOUT_TEXT = 4;

    public int id;
    public int type;
    public int channelType;
    public int channelId;
    public String channelIdentifier;
    public String channelCode;
    public String channelPath;
    public int companyId;
    public String companyIdentifier;
    public int libraryId;
    public String specialCode;
    public String basePath;
    public String picUrl;
    public String title;
    public String subtitle;
    public String titleText;
    public int titleType;
    public int titleFlag;
    public int titleStyle;
    public int titleAction;
    public int titleVisible;
    public String moreText;
    public int moreType;
    public int moreVisible;
    public int showMore;
    /** News layout forced on the entries, one of LAYOUT_*; 0 lets each entry choose. */
    public int layoutType;
    public int displayMode;
    public int displayCount;
    public int previewCount;
    public int rowCount;
    public int splitHeight;
    /** Line height of the channel's texts in dp; 0 keeps the default. */
    public int lineHeight;
    public PageExtend pageExtend;
    /**
     * pageExtend and theme are separate PageExtend fields, and neither falls back to the other
     * here.
     */
    public PageExtend theme;
    public MicroLibCategory item;
    public MicroLibCategory category;
    /**
     * items and altItems hold BookAttribute entries. The ChapterInfo lists below hold series,
     * chapter, goods and banner entries, and each list is filled and read on its own.
     */
    public List<BookAttribute> items = new ArrayList<>();
    public List<BookAttribute> altItems = new ArrayList<>();
    public List<ChapterInfo> chapters = new ArrayList<>();
    public List<ChapterInfo> books = new ArrayList<>();
    public List<ChapterInfo> bookSets = new ArrayList<>();
    public List<ChapterInfo> itemList = new ArrayList<>();
    public List<ChapterInfo> bannerList = new ArrayList<>();
    public List<ChapterInfo> goodsList = new ArrayList<>();
    public List<ChapterInfo> firstOnlyChapters = new ArrayList<>();
    public List<ChapterInfo> specialChapters = new ArrayList<>();
    public List<MicroLibComponent> components = new ArrayList<>();
    public List<MicroBook> groups = new ArrayList<>();
    public List<String> imageUrls = new ArrayList<>();
    public List<String> coverNames = new ArrayList<>();

    /**
     * Each check compares with one constant. The default layoutType of 0 makes all four false,
     * which leaves the choice to each entry.
     */
    public boolean isLeft() {
        return layoutType == LAYOUT_LEFT;
    }

    public boolean isRight() {
        return layoutType == LAYOUT_RIGHT;
    }

    public boolean isTop() {
        return layoutType == LAYOUT_TOP;
    }

    public boolean isText() {
        return layoutType == LAYOUT_TEXT;
    }
}
