/*
 * One stateless lookup whose result is never null, since only the last fallback can be null and
 * that case gives an empty string.
 */
package com.bravano.vvportal.helper;

import android.text.TextUtils;

import com.bravano.vvportal.model.Book;

/**
 * The text shared with a finished course: its summary, else its intro, else its description.
 */
public class ShareDescHelper {

    public static String getShareDesc(Book course) {
        // TextUtils.isEmpty treats null and "" alike, so an empty summary or intro falls through
        // to the next field.
        if (!TextUtils.isEmpty(course.summary)) {
            return course.summary;
        }
        if (!TextUtils.isEmpty(course.intro)) {
            return course.intro;
        }
        return course.description == null ? "" : course.description;
    }
}
