/*
 * An immutable pair of a chapter number and a menu item id, both fixed in the constructor. A
 * receiver can check the chapter before acting on the menu id.
 */
package com.bravano.vvportal.epub.event;

/**
 * A tap on an item of the note menu for the chapter being read.
 */
public class NoteMenuClickedEvent {
    private final int chapterNum;
    private final int menuId;

    public NoteMenuClickedEvent(int chapterNum, int menuId) {
        this.chapterNum = chapterNum;
        this.menuId = menuId;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public int getMenuId() {
        return menuId;
    }
}
