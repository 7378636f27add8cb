/*
 * Eager singleton linking the current user from BaseApplication with the LoadResult last stored;
 * the stored book is filtered against the current user each time it is read.
 */
package com.bravano.vvportal.sync.account;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.data.book.open.model.LoadResult;
import com.bravano.vvportal.model.UserInfo;

/**
 * The account the app runs under and the book it last opened for that account.
 */
public class AccountManager {

    /**
     * Created at class load, so getInstance never returns null.
     */
    private static final AccountManager INSTANCE = new AccountManager();

    /** The last book opened for the current account. */
    private volatile LoadResult loadResult;

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** The current user, or null before one is known. */
    public UserInfo getAccount() {
        return BaseApplication.instance.userInfo;
    }

    public LoadResult getLoadResult() {
        // The volatile field is read once, so the check and the return use the same value even if
        // another thread sets a new one.
        LoadResult r = loadResult;
        UserInfo user = getAccount();
        // A book opened under another account does not count.
        return r != null && user != null && r.userId == user.userId ? r : null;
    }

    /** Remembers the book just opened. */
    public void setLoadResult(LoadResult result) {
        // Stored whatever the user; filtering happens on read. Saved with userId 5, it reads as
        // null under user 8 and comes back under user 5, since it is never cleared.
        loadResult = result;
    }
}
