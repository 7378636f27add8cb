/*
 * Row model of a course content tab, where the type constants decide which page the tab opens and
 * which predicate below is true. It is Serializable, so a tab can travel in an Intent or a Bundle.
 */
package com.bravano.vvportal.classroom;

import java.io.Serializable;

/**
 * One tab of a course's content page (table course_content): an intro text, the course menu in
 * one of its forms, or (as {@link ListEntry}) an expand template of the classroom. The type says
 * which page the tab opens.
 */
public class ContentItem implements Serializable {

    /** Intro text, shown as a page of its own. */
    public static final int TYPE_INTRO = 1;
    /** The course menu with its lessons. */
    public static final int TYPE_MENU = 2;
    /** The course menu built from the course's template items. */
    public static final int TYPE_TEMPLATE_MENU = 3;
    /** The course menu of the course's exams. */
    public static final int TYPE_EXAM = 4;
    /** A template with a list text. */
    public static final int TYPE_LIST = 5;
    /** A template with a group text. */
    public static final int TYPE_GROUP = 6;

    public int id;
    public int type;
    public String title;
    public String content;
    /** 1 when the tab is shown next to the classroom's templates. */
    public int display;
    /** The text is HTML for the web view; course content and templates are. */
    public boolean showIntro = true;

    /** An exam page has a positive id; -1 marks a page that is no exam. */
    public static boolean checkExam(int examId) {
        // Zero and all negatives count as no exam, not just -1.
        return examId > 0;
    }

    public boolean isMenu() {
        // True for the three menu variants 2, 3 and 4; intro, list and group tabs are not menus.
        return type == TYPE_MENU || type == TYPE_TEMPLATE_MENU || type == TYPE_EXAM;
    }

    /** The plain course menu. */
    public boolean isNormal() {
        return type == TYPE_MENU;
    }

    public boolean usesTemplateItems() {
        return type == TYPE_TEMPLATE_MENU;
    }

    public boolean isExam() {
        return type == TYPE_EXAM;
    }

    public boolean hasExams() {
        // Same test as isExam.
        return isExam();
    }

    public boolean isList() {
        return type == TYPE_LIST;
    }

    public boolean isGroup() {
        return type == TYPE_GROUP;
    }

    /** The course's own intro and menu stay when templates are added. */
    public boolean isDefault() {
        // Only types 1 and 2 count; the template-menu and exam types 3 and 4 do not.
        return type == TYPE_INTRO || type == TYPE_MENU;
    }

    public boolean isVisible() {
        // Any value other than 1, including the default 0, counts as not shown.
        return display == 1;
    }
}
