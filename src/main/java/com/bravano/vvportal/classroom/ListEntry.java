/*
 * Inherits the tab fields and type of ContentItem and adds the course, order and link fields.
 */
package com.bravano.vvportal.classroom;

/**
 * An expand template a classroom adds to a course's content page (a row of
 * course_expand_template, read by ClassroomDownloadDao): a tab with a list or group text, or a
 * link. Its id is the template id.
 */
public class ListEntry extends ContentItem {

    public int courseId;
    public int order;
    public String url;

    /** The text the tab shows: its link when it has one, else its own text. */
    public String getListContent() {
        // An empty url counts as none, so a url of "" or null returns content.
        return url != null && !url.isEmpty() ? url : content;
    }
}
