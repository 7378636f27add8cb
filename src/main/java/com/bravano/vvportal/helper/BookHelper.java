/*
 * Decides whether VIP rules apply to a course.
 */
package com.bravano.vvportal.helper;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.model.Book;

/**
 * Questions about a course for its lesson list.
 */
public class BookHelper {

    /** The VIP level rules apply: the course offers VIP access and the user is a VIP member. */
    public static boolean isVip(Book course) {
        // False while no user is loaded (userInfo is null), and the course's own flag is checked
        // before the user is looked at.
        return course.isVipAvailable() && BaseApplication.instance.userInfo != null
                && BaseApplication.instance.userInfo.isVip();
    }
}
