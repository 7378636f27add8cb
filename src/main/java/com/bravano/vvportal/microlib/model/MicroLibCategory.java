package com.bravano.vvportal.microlib.model;

import android.text.SpannableStringBuilder;

import com.bravano.vvportal.util.ListUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable so it can travel in a Bundle; every field type must stay serializable, including
 * the list elements and the content and style objects.
 */
public class MicroLibCategory implements Serializable {

    public String coverUrl;
    public int categoryId;

    public String conf;

    public int type;
    public String name;
    public String description;
    public int pageCount;

    public int recordCount;
    public int imgWidth;
    public int imgHeight;
    public long minRankA;
    public long minRankB;
    public int rankAmending;
    public int freeEndIndex;
    public int status;
    public int originEndIndex;
    public int storyViewMode;
    public List<MicroLibHtmlData> list;

    /**
     * These builders are SpannableStringBuilder objects and are not part of the serialized state.
     */
    public transient SpannableStringBuilder spannableTitle;
    public transient SpannableStringBuilder spannableSubtitle;

    public MicroLibItemContent firstLevelInfo;
    public MicroLibItemSettings firstLevelStyle;
    public MicroLibItemContent secondLevelInfo;
    public MicroLibItemSettings secondLevelStyle;
    public MicroLibItemContent thirdLevelInfo;
    public String extra;

    /** The item's code in its library, which the detail request names. */
    public String categoryCode;
    /** The group (list) the item belongs to. */
    public int groupId;
    /** The item's place in its group. */
    public int itemOrder;
    /** The favorite flag of the item for the user: 1 a favorite, 0 not. */
    public int sortOrder;
    /** The search words the item was found with; the detail page marks them. */
    public String titleText;

    /** An empty item, for a server record to fill. */
    public MicroLibCategory() {
    }

    /**
     * Short form: every content and style slot, including styleC, is set to null, and only
     * list and coverUrl are passed through.
     */
    public MicroLibCategory(int id, String conf,
                            int type, String name, String introduction,
                            int pageCount, int recordCount, int imgWidth, int imgHeight,
                            long minRankA, long minRankB, int rankAmending, int freeEndIndex, int status, int originEndIndex,
                            int storyViewMode, List<MicroLibHtmlData> list,
                            String coverUrl) {
        // The list parameter is forwarded as given.
        this(id, conf, type, name, introduction, pageCount, recordCount, imgWidth, imgHeight, minRankA, minRankB, rankAmending, freeEndIndex, status, originEndIndex,storyViewMode,
                list,
                null,null,
                null,null,
                null,null,
                coverUrl);
    }

    public MicroLibCategory(int id, String conf,
                            int type, String name, String introduction,
                            int pageCount, int recordCount, int imgWidth, int imgHeight,
                            long minRankA, long minRankB, int rankAmending, int freeEndIndex, int status, int originEndIndex,
                            int storyViewMode, List<MicroLibHtmlData> list,
                                MicroLibItemContent contentA, MicroLibItemSettings styleA,
                                MicroLibItemContent contentB, MicroLibItemSettings styleB,
                                MicroLibItemContent contentC, MicroLibItemSettings styleC,
                                String coverUrl) {
        this.coverUrl = coverUrl;
        this.firstLevelInfo = contentA;
        this.firstLevelStyle = styleA;
        this.secondLevelInfo = contentB;
        this.secondLevelStyle = styleB;
        this.thirdLevelInfo = contentC;
        this.thirdLevelStyle = styleC;

        this.list = list;
        this.storyViewMode = storyViewMode;
        this.categoryId = id;
        this.conf = conf;
        this.type = type;
        this.name = name;
        this.description = introduction;
        this.pageCount = pageCount;
        this.recordCount = recordCount;
        this.imgWidth = imgWidth;
        this.imgHeight = imgHeight;
        this.minRankA = minRankA;
        this.minRankB = minRankB;
        this.rankAmending = rankAmending;
        this.freeEndIndex = freeEndIndex;
        this.originEndIndex = originEndIndex;
        this.status = status;
    }

    /**
     * Returns the first entry whose type is 2, or null when the list is null, empty or has no such
     * entry.
     */
    public MicroLibHtmlData findTypeTwoItem() {
        if (ListUtils.isNotEmpty(list)) {
            for (MicroLibHtmlData htmlItem : list) {
                if (htmlItem.type == 2) {
                    return htmlItem;
                }
            }
        }
        return null;
    }

    /**
     * Declared after the methods but filled by the full constructor like the other style fields.
     */
    public MicroLibItemSettings thirdLevelStyle;
}
