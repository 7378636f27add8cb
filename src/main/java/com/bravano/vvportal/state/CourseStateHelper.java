/*
 * A single static method decides a course's state from the book and the current user. The checks
 * run in a fixed order, so a free or owned book never asks for login.
 */
package com.bravano.vvportal.state;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.util.BookTypes;

/**
 * The state a course book's menu rows are shown in: 0 open, 1 a guest has to log in first (the
 * course is open to members), 2 it has to be bought. Rows in state 1 or 2 are locked except the
 * free ones the menu marks itself.
 */
public final class CourseStateHelper {

    public static final int STATE_OPEN = 0;
    public static final int STATE_LOGIN = 1;
    public static final int STATE_BUY = 2;

    private CourseStateHelper() {
    }

    /**
     * The state follows the book's charge and the user: what is free or bought opens, a
     * member's course opens for a VIP member, whatever the source the book came from.
     */
    public static int getCourseState(Book book, int bookType, int sourceType) {
        // Checked first, so a free or bought book opens even for a guest.
        if (book.isFree() || book.isPurchased()) {
            return STATE_OPEN;
        }
        int charge = book.getChargeType();
        if (BookTypes.isMemberCharge(charge)) {
            // For a member course a guest is sent to login; a logged-in user who is not VIP falls
            // through to buy.
            if (!DeviceUtil.isLoggedIn()) {
                return STATE_LOGIN;
            }
            if (BaseApplication.instance.userInfo.isVip()) {
                return STATE_OPEN;
            }
        }
        // Any charge that is not free, bought or opened by membership has to be bought.
        return STATE_BUY;
    }
}
