/*
 * Builds and shows DialogFragments on a given FragmentManager, every path going through canShow
 * first so nothing is shown twice or after the manager's state was saved. Alerts are
 * AlertDialogFragments with texts from string resources; the book notice opens the book through
 * BookManager on its positive button, and pay and share dialogs wrap PayDialogFragment and
 * ShareDialogFragment. The viewer share entries, which only have a book id, load the book from
 * both databases on an io thread and show the share dialog back on the main thread. Resources not
 * passed in are taken from BaseApplication.instance.
 */
package com.bravano.vvportal.bookopen;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.fragment.dialog.PayDialogFragment;
import com.bravano.vvportal.fragment.dialog.ShareDialogFragment;
import com.bravano.vvportal.listener.DialogClickListener;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.model.MediaItem2;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Opens the app's dialogs: the alerts (kicked login, non-Wi-Fi download, permission, download and book
 * confirmations), the pay dialog and the share dialog of a book, series or page. Each dialog is shown under its
 * tag, once: a dialog already showing under that tag is left as it is.
 */
public class AlertDialogHelper {
    public static final String FRAG_PAY = "FRAG_PAY";
    public static final String FRAG_SHARE = "FRAG_SHARE";
    private static final String ALERT_BOOK = "ALERT_BOOK_DIALOG";

    private static boolean canShow(FragmentManager fm, String tag) {
        // Showing after isStateSaved would make the fragment transaction throw, and a fragment
        // found under the tag means that dialog is open, so both, like a null manager, skip the
        // dialog silently.
        return fm != null && !fm.isStateSaved() && fm.findFragmentByTag(tag) == null;
    }

    private static void showAlert(FragmentManager fm, String tag, String title, String message, String pos,
                                  String neg, AlertDialogFragment.ButtonClickListener listener) {
        if (!canShow(fm, tag)) {
            return;
        }
        // The title and negative text may be null; the two false flags are the same pair
        // showBookDialog sets from cancelable.
        AlertDialogFragment f = AlertDialogFragment.newInstance(tag, title, message, pos, neg, false, false);
        f.setButtonClickListener(listener);
        f.show(fm, tag);
    }

    /** A one-button notice whose texts are chosen by its tag (ALERT_BEEN_KICK: this login was ended elsewhere). */
    public static void showAlert(Resources res, FragmentManager fm, String tag) {
        // The texts are the been-kick strings whatever tag is passed; the tag only decides whether
        // the alert is already showing.
        showAlert(fm, tag, res.getString(R.string.ui2_alert_been_kick_title),
                res.getString(R.string.ui2_alert_been_kick_message), res.getString(R.string.ui2_ok), null, null);
    }

    /**
     * The "too many devices" alert of a login: its buttons carry the account and login type, which the
     * listener reads back from the clicked view to release the other device.
     */
    public static void showAlertWithListener(Resources res, FragmentManager fm, String tag,
                                             AlertDialogFragment.ButtonClickListener listener, String title,
                                             String message, int userType, String account) {
        if (!canShow(fm, tag)) {
            return;
        }
        if (TextUtils.isEmpty(message)) {
            // An empty or null message falls back to the default kick-member text; a null title is
            // passed on as is.
            message = res.getString(R.string.ui2_alert_kick_member_message);
        }
        AlertDialogFragment f = AlertDialogFragment.newInstance(tag, title, message,
                res.getString(R.string.ui2_alert_kick_member_release), res.getString(R.string.ui2_cancel),
                false, false);
        UserInfo user = BaseApplication.instance.userInfo;
        // The token is that of the logged-in user, or null when no user is set.
        f.setLoginInfo(account, LoginApi.refusedPassword(account), userType, user != null ? user.token : null);
        f.setButtonClickListener(listener);
        f.show(fm, tag);
    }

    /** Asks whether to go on loading over the mobile network. */
    public static void showNotWifiAlert(Resources res, FragmentManager fm, String tag,
                                        AlertDialogFragment.ButtonClickListener listener) {
        showAlert(fm, tag, res.getString(R.string.ui2_alert_not_wifi_title),
                res.getString(R.string.ui2_alert_not_wifi_message), res.getString(R.string.ui2_alert_not_wifi_go_on),
                res.getString(R.string.ui2_cancel), listener);
    }

    /** Confirms that the mobile network will be used from now on. */
    public static void showNotWifiConfirmAlert(Resources res, FragmentManager fm, String tag) {
        showAlert(fm, tag, null, res.getString(R.string.ui2_alert_not_wifi_confirm), res.getString(R.string.ui2_ok),
                null, null);
    }

    /** An alert with a message and OK / cancel buttons; OK goes to the listener. */
    public static void showAlertDialog(FragmentManager fm, String tag, String message, DialogClickListener listener) {
        Resources res = BaseApplication.instance.getResources();
        // The listener is a DialogClickListener passed where a ButtonClickListener is expected,
        // and the texts come from the application's resources, so no context is needed.
        showAlert(fm, tag, null, message, res.getString(R.string.ui2_ok), res.getString(R.string.ui2_cancel), listener);
    }

    /**
     * The dialog of a detail page's share button (BaseDetailFragment.showDownloadDialog, reached
     * from the title bar's and the header's share buttons): shares the book.
     */
    public static void showAlertDialog(FragmentManager fm, Book book) {
        showShareDialog(fm, book);
    }

    /**
     * The price notice of a paid book (its title, description and price). Opening it goes through the book
     * loader, whose purchase and trial checks decide what the reader may see.
     */
    public static void showBookDialog(FragmentManager fm, boolean cancelable, int bookId, int type, int goodsId,
                                      String identifier, int companyId, int seriesId, String title, String desc,
                                      String name, int priceType, long time, int payType, String price, int page) {
        if (!canShow(fm, ALERT_BOOK)) {
            return;
        }
        Resources res = BaseApplication.instance.getResources();
        // Example: desc "Intro" and price "9.90" give "Intro", a line break, then the price string
        // filled with 9.90; a null desc and empty price give an empty message.
        String message = (desc == null ? "" : desc)
                + (TextUtils.isEmpty(price) ? "" : "\n" + res.getString(R.string.ui2_alert_book_price, price));
        // An empty title falls back to name; cancelable is passed for both flags that the other
        // alerts set to false.
        AlertDialogFragment f = AlertDialogFragment.newInstance(ALERT_BOOK, TextUtils.isEmpty(title) ? name : title,
                message, res.getString(R.string.ui2_alert_book_open), res.getString(R.string.ui2_cancel),
                cancelable, cancelable);
        f.setButtonClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick(String tag, View btn) {
                // The dialog may already be detached when the click arrives, and then no book is
                // opened.
                FragmentActivity activity = f.getActivity();
                if (activity != null) {
                    BookManager.getInstance().openBook(activity, bookId, type);
                }
            }
        });
        f.show(fm, ALERT_BOOK);
    }

    /**
     * The pay dialog of a book (mode 1), series (mode 2) or VIP goods. {@code page} is the part/whole status the
     * dialog prices by (2: the lessons of pList).
     */
    public static void showPayDialog(FragmentManager fm, int id, int mode, int goodsId, String name, int companyId,
                                     String companyIdentifier, String identifier, String summary,
                                     PayDialogFragment.PayDialogCallback callback, PeriodGoods periodGoods,
                                     String description, String compressPeriod, ArrayList<MediaItem2> pList,
                                     int page, boolean autoPlay) {
        if (!canShow(fm, FRAG_PAY)) {
            return;
        }
        PayDialogFragment f = PayDialogFragment.newInstance(id, mode, mode, companyId, companyIdentifier, identifier,
                name, "", periodGoods, summary, description, pList, page, false);
        f.setCallback(callback);
        f.show(fm, FRAG_PAY);
    }

    private static void showShare(FragmentManager fm, BookInfo item, String title, String intro, int pageNo) {
        // A null item and a dialog that cannot show are skipped alike.
        if (item == null || !canShow(fm, FRAG_SHARE)) {
            return;
        }
        // A null intro is sent as an empty string; pageNo is -1 from the book and series entries
        // and the current page from the PDF viewer.
        ShareDialogFragment.newInstance(false, -1, -1, item.id, item.identifier, item.type, item.companyId,
                intro == null ? "" : intro, item.cover, title, pageNo, 0L, 0, "", item.bookType).show(fm, FRAG_SHARE);
    }

    /** Shares a book. */
    public static void showShareDialog(FragmentManager fm, Book book) {
        if (book != null) {
            showShare(fm, book, book.name, book.summary, -1);
        }
    }

    /** Shares a series, from the info button of its detail page. */
    public static void show(FragmentManager fm, ChapterInfo series) {
        // The series must not be null, as its title is read before showShare's null check; an
        // empty title falls back to name.
        showShare(fm, series, TextUtils.isEmpty(series.title) ? series.name : series.title, series.intro, -1);
    }

    /** The menu of the PDF viewer: shares the book at the page being read. */
    public static void showPageMenu(FragmentManager fm, int bookId, int currentPage, int bookType) {
        shareStoredBook(fm, bookId, null, currentPage);
    }

    /** The menu of the EPUB viewer: shares the book. */
    public static void showMenuDialog(FragmentManager fm, String bookName, int bookId, int companyId) {
        shareStoredBook(fm, bookId, bookName, -1);
    }

    /** The viewers know only the book id, so the book's share data is read from the book table first. */
    private static void shareStoredBook(FragmentManager fm, int bookId, String title, int pageNo) {
        // Runs the read on an io thread and delivers to the main thread; a read error goes to
        // LogFiles.logError and no dialog appears.
        Single.fromCallable(() -> {
            DatabaseConnection connection = DatabaseManager.getInstance().open();
            DbConnection courseConnection = CourseDatabase.getInstance().open();
            try {
                Book book = BookDao.getInstance().getBook(connection, courseConnection, bookId);
                // RxJava's fromCallable may not return null, so a missing book becomes an empty
                // Book instead of an error.
                return book != null ? book : new Book();
            } finally {
                // Both connections are closed in finally, so a failing read still releases them.
                DatabaseManager.getInstance().close();
                CourseDatabase.getInstance().close();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(book -> {
            // Shares only a book whose id equals bookId; the dialog still goes through canShow, as
            // the manager's state may have been saved while the read ran.
            if (book.id == bookId) {
                showShare(fm, book, TextUtils.isEmpty(title) ? book.name : title, book.summary, pageNo);
            }
        }, LogFiles::logError);
    }

    /** Closes the open dialogs of a screen, whose layout is about to change with the orientation. */
    public static void dismissDialogs(FragmentManager fm) {
        if (fm == null) {
            return;
        }
        // getFragments lists only fragments added directly to this manager, so dialogs held by
        // child managers stay open; dismissAllowingStateLoss works even after the state was saved.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }
}
