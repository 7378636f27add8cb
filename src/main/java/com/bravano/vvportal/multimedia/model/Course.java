/*
 * Plain data holder whose public mutable fields callers read and write directly. isValid combines
 * paid and freeMode, getLesson searches mediaItems by lesson number, and the nested Permission
 * tells from its ids which extras exist.
 */
package com.bravano.vvportal.multimedia.model;

import com.bravano.vvportal.database.record.PlayRecord;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An audio, video or multimedia course: its ids, title and cover, its media items in play order,
 * its menu, the lesson being played, the number of trial lessons, and what the user may open.
 * Passed in Bundles, hence Serializable.
 */
public class Course implements Serializable {
    public int id;
    public int type;
    public int courseId;
    public int lessonId;
    public int companyId;
    public String companyIdentifier;
    public String identifier;
    public String title;
    public String coverUrl;
    /** The lessons in play order. */
    public List<MediaItem2> mediaItems = new ArrayList<>();
    /** The course menu, and the menu built from the course's template. */
    public ArrayList<MediaItem> menuItems = new ArrayList<>();
    public ArrayList<MediaItem> templateItems = new ArrayList<>();
    public int currentIndex;
    public int currentLessonNo;
    /** Lessons up to this number can be played on trial. */
    public int trialCount;
    /** Whether the user bought the course. */
    public boolean paid;
    /** Whether the whole course is open without purchase. */
    public boolean freeMode;
    /**
     * Starts with all ids 0, meaning no extras.
     */
    public Permission permission = new Permission();
    /**
     * Null until set. Because the course is serialized into Bundles, every field type here,
     * PlayRecord and MediaItem included, must be serializable too, or writing the course fails.
     */
    public PlayRecord playRecord;

    public boolean isPaid() {
        return paid;
    }

    public boolean isFreeMode() {
        return freeMode;
    }

    /** Whether the user may study the course: bought, or open without purchase. */
    public boolean isValid() {
        return paid || freeMode;
    }

    /** The lesson with this number, or null. */
    public MediaItem2 getLesson(int lessonNo) {
        // A linear scan; with duplicate lesson numbers the first one in play order wins.
        for (MediaItem2 item : mediaItems) {
            if (item.lessonNo == lessonNo) {
                return item;
            }
        }
        return null;
    }

    /** The course card, question bank and mock test the course offers; an id of 0 means none. */
    public static class Permission implements Serializable {
        public int cardId;
        public int questionBankId;
        public int mockTestId;

        /**
         * Any id of 0 or below, negative ones included, counts as none.
         */
        public boolean hasCourseCard() {
            return cardId > 0;
        }

        public boolean hasQuestionBank() {
            return questionBankId > 0;
        }

        public boolean hasMockTest() {
            return mockTestId > 0;
        }

        /** Whether the course offers anything to keep as a favourite: its cards, question bank or mock test. */
        public boolean isFavoriteEnabled() {
            return hasCourseCard() || hasQuestionBank() || hasMockTest();
        }
    }
}
