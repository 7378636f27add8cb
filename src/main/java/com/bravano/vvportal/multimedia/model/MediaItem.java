/*
 * Models one row of a course menu tree shown by a multi-type list adapter. A row counts as a unit
 * when it has no lesson media and as a lesson otherwise, and getItemType turns that into ITEM_UNIT
 * or ITEM_LESSON so the adapter can pick a layout. Child rows live in children, and a row with
 * none is single and cannot expand. The menu flags and the progress are plain public fields that
 * callers set and read directly.
 */
package com.bravano.vvportal.multimedia.model;

import com.bravano.vvportal.multimedia.playlist.PlaylistItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a course's menu: a unit (level 0) with its child entries, or an entry that opens a
 * lesson's media. It also carries the menu state of the node (expanded, locked, accessible), the
 * user's progress on it, and the playback group it belongs to. Passed in Bundles, hence
 * Serializable.
 */
public class MediaItem implements PlaylistItem, MultiItemEntity, Serializable {
    /** Adapter item types: a unit row and a lesson row. */
    public static final int ITEM_UNIT = 1;
    public static final int ITEM_LESSON = 2;

    public int id;
    public int bookId;
    public int chapterId;
    public int groupId;
    public int unitId;
    public int unitIndex;
    public int lessonIndex;
    public int lessonNo;
    public int index;
    public int order;
    /** Depth in the menu: 0 a unit, 1 and 2 entries below it. */
    public int level;
    public String title;
    public String imagePath;
    /** The lesson media this entry opens; null for a unit. */
    public MediaItem2 media;
    /**
     * Starts empty and is never null as created. An empty list makes isSingle true and canExpand
     * false.
     */
    public List<MediaItem> children = new ArrayList<>();
    /** Id of the course card of this unit, 0 when it has none. */
    public int cardId;
    /** What limits access to a locked entry (shown in the locked tip). */
    public int limitType;
    /** The course state the entry was last bound with. */
    public int state;
    public boolean hidden;
    public boolean locked;
    public boolean unlocked;
    public boolean accessible;
    public boolean expanded;
    /** Whether the group must be authorised before it is played. */
    public boolean authRequired;
    /** Whether the group's media is being loaded. */
    public boolean loading;
    /** Average progress of the entry's media. */
    public double progress;

    /**
     * Decided only by whether media is set, not by level, so a row of any level that is given
     * media counts as a lesson.
     */
    public boolean isUnit() {
        return media == null;
    }

    public boolean isLesson() {
        return media != null;
    }

    public boolean isSingle() {
        return children.isEmpty();
    }

    public boolean canExpand() {
        return !children.isEmpty();
    }

    public boolean isExpandable() {
        return canExpand();
    }

    /**
     * Any card id of 0 or below counts as no card.
     */
    public boolean isCardAvailable() {
        return cardId > 0;
    }

    public boolean needsAuth() {
        return authRequired;
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemType() {
        // Example: a row whose media is null yields ITEM_UNIT (1), and any other row yields
        // ITEM_LESSON (2).
        return isUnit() ? ITEM_UNIT : ITEM_LESSON;
    }
}
