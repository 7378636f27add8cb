/*
 * Picks a micro library's usage mode from the free flag, the book's purchase and the sign-in
 * state.
 */
package com.bravano.vvportal.helper;

import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.model.Book;

/**
 * How a micro library may be used: 0 without limits (free or bought), 1 within its metered
 * allowance and then log in, 2 within its allowance and then buy. Only a free or bought
 * library is unlimited.
 */
public class BuyModeResolver {

    public static int resolveBuyMode(Book book, int buyType, boolean isFree) {
        // The isFree argument, not a field of book, decides whether the library is free; when it
        // is false, only isPurchased can give mode 0.
        if (isFree || book.isPurchased()) {
            return 0;
        }
        return DeviceUtil.isLoggedIn() ? 2 : 1;
    }
}
