/*
 * Centralises how the app's fragments are shown. Dialog helpers style a DialogFragment before it
 * is created (no title, cancelable as asked) and size its window afterwards; the many alias names
 * all forward to those two setupDialog overloads. Every store page goes through push, which tags
 * it with its kind plus the current milliseconds, adds it with a fade, puts it on the back stack
 * under the same tag and returns that tag. Callbacks are attached directly or chosen by type with
 * pick, and restoreFragmentCallbacks reattaches them by tag after recreation.
 */
package com.bravano.vvportal.util;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.course.ui.CourseSelectFragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.callback.BookActionHandler;
import com.bravano.vvportal.callback.BookListener;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.course.ui.CourseContentFragment;
import com.bravano.vvportal.course.ui.CourseDetailFragment;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.fragment.BaseDetailFragment;
import com.bravano.vvportal.fragment.BookDetailFragment;
import com.bravano.vvportal.fragment.CategoryFragment;
import com.bravano.vvportal.fragment.DiscoverFragment;
import com.bravano.vvportal.fragment.RecommendFragment;
import com.bravano.vvportal.fragment.SeriesChannelFragment;
import com.bravano.vvportal.fragment.SeriesDetailFragment;
import com.bravano.vvportal.fragment.SeriesMoreBtnFragment;
import com.bravano.vvportal.fragment.SpecialDetailFragment;
import com.bravano.vvportal.fragment.WebUrlFragment;
import com.bravano.vvportal.goods.GoodsPayFragment;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.listener.BookActionListener;
import com.bravano.vvportal.listener.BookActionListener2;
import com.bravano.vvportal.listener.BookCategoryNavigator;
import com.bravano.vvportal.listener.BookClickListener;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookAttribute;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.download.task.TaskParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment plumbing: how dialogs are styled and sized, the transactions of pages pushed over a
 * screen, and the store's pages (detail, series, category, channel, course ...) added to its
 * container with their callbacks. Each page goes on the back stack under a tag made of its
 * kind and the time, which is returned so the host can find it again.
 */
public class FragmentHelper {

    /** Dialog width on tablets, as a share of the screen. */
    private static final float PAD_DIALOG_WIDTH = 0.6f;

    // ---- dialogs ----

    /** A dialog without a title bar; cancelable on back and outside taps as asked. */
    public static void setupDialog(DialogFragment fragment, boolean cancelable) {
        // setStyle takes effect only if called before the dialog is created, e.g. in onCreate.
        // Passing getTheme keeps the fragment's current theme and only drops the title.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, fragment.getTheme());
        fragment.setCancelable(cancelable);
    }

    public static void initDialog(DialogFragment fragment, boolean cancelable) {
        setupDialog(fragment, cancelable);
    }

    public static void prepareDialog(DialogFragment fragment, boolean cancelable) {
        setupDialog(fragment, cancelable);
    }

    public static void initDialogFragment(DialogFragment fragment, boolean cancelable) {
        setupDialog(fragment, cancelable);
    }

    public static void setupDialogFragment(DialogFragment fragment, boolean cancelable) {
        setupDialog(fragment, cancelable);
    }

    public static void applyDialogMode(DialogFragment fragment, boolean cancelable) {
        setupDialog(fragment, cancelable);
    }

    public static void setTrackingEnabled(DialogFragment fragment, boolean cancelable) {
        setupDialog(fragment, cancelable);
    }

    public static void init(DialogFragment fragment, boolean cancelable) {
        setupDialog(fragment, cancelable);
    }

    public static void setupFragment(DialogFragment fragment, boolean cancelable) {
        setupDialog(fragment, cancelable);
    }

    /** Back closes it as asked; a tap outside closes it only when cancelableOutside. */
    public static void setupCancelableDialog(DialogFragment fragment, boolean cancelable, boolean cancelableOutside) {
        setupDialog(fragment, cancelable);
        // getDialog is null until the dialog has been created, so calling this earlier sets only
        // the cancelable flag.
        Dialog d = fragment.getDialog();
        if (d != null) {
            d.setCanceledOnTouchOutside(cancelableOutside);
        }
    }

    /**
     * The dialog's window: transparent behind its own background, centred, full width on
     * phones and {@link #PAD_DIALOG_WIDTH} of it on tablets.
     */
    public static void setupDialog(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window w = dialog.getWindow();
        // A transparent window background lets the layout's own background show without the
        // default frame.
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Example: a 2000 px wide tablet screen gives 2000 × 0.6 = 1200 px; on phones,
        // MATCH_PARENT fills the width.
        lp.width = DeviceUtil.isPad() ? (int) (DeviceUtil.getScreenWidth() * PAD_DIALOG_WIDTH)
                : WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The attributes must be written back with setAttributes for the new gravity and size to
        // take effect.
        w.setAttributes(lp);
    }

    public static void adjustDialogWindow(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void updateDialog(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void resizeDialog(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void adjustDialog(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void setupDialogWindow(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void applyDialog(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void applyDialogWindow(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void update(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void trackPage(Dialog dialog) {
        setupDialog(dialog);
    }

    public static void resizeDialogWithResources(Dialog dialog, Resources res) {
        // res is not used; the result is the same as setupDialog(dialog).
        setupDialog(dialog);
    }

    public static void setDialogSize(Dialog dialog, Resources res) {
        setupDialog(dialog);
    }

    /** A dialog that covers the whole screen. */
    public static void adjustFullDialogWindow(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // setLayout replaces only width and height; gravity is left as it was.
        w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /** While another page covers the dialog its window lets touches through to it. */
    public static void pauseDialog(Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    // ---- transactions ----

    /** A transaction whose pages fade in and out. */
    public static FragmentTransaction beginTransaction(FragmentManager fm) {
        // The fade applies to the adds and removes of this transaction.
        return fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }

    public static void addFragment(FragmentManager fm, int containerId, Fragment fragment, String tag) {
        // The tag names both the fragment and its back-stack entry, which lets removeFragment pop
        // by tag. commitAllowingStateLoss lets the add go through after onSaveInstanceState, at
        // the cost of the add being lost if that saved state is restored.
        beginTransaction(fm).add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /** Takes the page with that tag off the screen (and its back-stack entry with it). */
    public static void removeFragment(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            if (fm.getBackStackEntryCount() > 0) {
                // POP_BACK_STACK_INCLUSIVE also pops every entry added after the one with this
                // tag, not just that entry.
                fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    /** Closes every page pushed over the screen. */
    public static void popAllFragments(FragmentManager fm) {
        if (fm.getBackStackEntryCount() > 0) {
            // Null with INCLUSIVE pops the whole stack. The immediate variant finishes before
            // returning, so the caller sees no pushed pages afterwards.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** The pager may swipe away from a page that has no page of its own pushed over it. */
    public static boolean canSwipe(Fragment fragment) {
        // isAdded is checked first because the child manager of a fragment that is not attached
        // cannot be queried.
        return !fragment.isAdded() || fragment.getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    /** Shows the favourites page (once) in the container. */
    public static void showTagFragment(FragmentManager fm, String tag, FragmentCallback callback, int containerId) {
        // The tag check prevents a second favourites page when the caller asks again before the
        // first is gone.
        if (fm.findFragmentByTag(tag) != null) {
            return;
        }
        FavoriteFragment f = FavoriteFragment.newInstance();
        f.setFavoriteCallback(callback);
        addFragment(fm, containerId, f, tag);
    }

    // ---- store pages ----

    private static String push(FragmentManager fm, int containerId, Fragment fragment, String kind) {
        // Example: kind "FRAG_SERIES" at time 1000 gives the tag "FRAG_SERIES1000". Two pages of
        // one kind pushed in the same millisecond would share a tag, and findFragmentByTag returns
        // only one of them.
        String tag = kind + System.currentTimeMillis();
        addFragment(fm, containerId, fragment, tag);
        return tag;
    }

    private static <T extends BaseDetailFragment> T withHelpers(T f, BookListener data, BookActionHandler ui,
                                                                BookCategoryNavigator nav, FragmentCallback action) {
        // Sets all four callbacks in one call and returns the same fragment, so it can wrap
        // newInstance inline.
        f.setHelpers(data, ui, nav, action);
        return f;
    }

    public static String addBookDetailFragment(FragmentManager fm, int id, int type, int companyId, String code, String name,
                                               int containerId, BookListener data, BookActionHandler ui,
                                               BookCategoryNavigator nav, FragmentCallback action) {
        // companyId moves to the last position for BookDetailFragment.newInstance.
        return push(fm, containerId, withHelpers(BookDetailFragment.newInstance(id, type, code, name, companyId),
                data, ui, nav, action), "FRAG_BOOK_DETAIL");
    }

    public static String addCourseDetailFragment(FragmentManager fm, int id, int type, int companyId, String code, String name,
                                                 int containerId, BookListener data, BookActionHandler ui,
                                                 BookCategoryNavigator nav, FragmentCallback action) {
        return push(fm, containerId, withHelpers(CourseDetailFragment.newInstance(id, type, code, name, companyId),
                data, ui, nav, action), "FRAG_COURSE_DETAIL");
    }

    /** A special column; preview opens it at once, fromOutside with its menu open. */
    public static String addSpecialColumnFragment(FragmentManager fm, int id, int type, String code, String name,
                                                  int containerId, boolean preview, boolean fromOutside) {
        return push(fm, containerId, SpecialDetailFragment.newInstance(id, type, code, name, 0L, preview, fromOutside),
                "FRAG_SPECIAL_COLUMN");
    }

    /**
     * A store category (BookCategoryNavigator.openCategory: a category cell, or a book's category link): its
     * book list. The arguments are, in order, the category's id, key, company id, company identifier, mode
     * (the list's type), and name.
     */
    public static String addBookFragment(FragmentManager fm, int bookType, String bookName, int bookId, String sessionId,
                                         int bookOwner, String uniId, int containerId, BookListener data,
                                         BookActionHandler ui, BookCategoryNavigator nav, Channel channel) {
        // Each argument goes into the category field it is assigned to, whatever its parameter
        // name: bookType becomes the category id, and uniId its name.
        BookAttribute category = new BookAttribute();
        category.id = bookType;
        category.identifier = bookName;
        category.companyId = bookId;
        category.companyIdentifier = sessionId;
        category.type = bookOwner;
        category.name = uniId;
        CategoryFragment f = CategoryFragment.newInstance(category, System.currentTimeMillis(), channel);
        // Only data is passed as the host; wireCategory attaches it for each callback interface it
        // implements and leaves the others null.
        wireCategory(f, data);
        return push(fm, containerId, f, "FRAG_CATEGORY");
    }

    public static String addSeriesFragment(FragmentManager fm, int id, int type, int companyId, int containerId,
                                           BookActionHandler dataSource, BookListener listener, FragmentCallback presenter,
                                           Object host4, Object host5, Object host6, Object host7,
                                           boolean fromHome, int userId) {
        SeriesDetailFragment f = SeriesDetailFragment.newInstance(id, "", companyId, "", "", System.currentTimeMillis());
        f.setCallbacks(dataSource, listener, presenter);
        return push(fm, containerId, f, "FRAG_SERIES");
    }

    /**
     * A store page (special page) by its code, with the host's callbacks (return, rows, company). Store pages
     * are stored under the app's id (1490087072, as the home pages ask for theirs), not the owner's.
     */
    public static String addSpecialPageFragment(FragmentManager fm, int type, String pageCode, int ownerId, String uniId,
                                                String name, int containerId, Object host1, Object host2, Object host3) {
        // A page code of digits only, under 10 characters, becomes the page id, e.g. "205" gives
        // 205. Anything else, such as "abc" or null, falls back to type.
        int pageId = isNumber(pageCode) ? Integer.parseInt(pageCode) : type;
        SeriesChannelFragment f = SeriesChannelFragment.newInstance(System.currentTimeMillis(), 1490087072, pageId, -1, ownerId);
        // Hosts are matched by type, not position: each callback slot gets the first of the three
        // hosts that implements its interface, or null when none does. One host object can
        // therefore fill several slots.
        Object[] hosts = {host1, host2, host3};
        f.bindCallbacks(pick(FragmentCallback.class, hosts), pick(BookActionListener2.class, hosts),
                pick(BookCategoryNavigator.class, hosts), pick(BookClickListener.class, hosts),
                pick(SeriesChannelFragment.ChannelCallback.class, hosts), pick(ActivityCallback.class, hosts),
                pick(BookActionListener.class, hosts));
        return push(fm, containerId, f, "FRAG_SPECIAL_PAGE");
    }

    private static boolean isNumber(String s) {
        // Fewer than 10 digits always fits an int, since the largest int has 10 digits, so
        // parseInt cannot overflow. isDigitsOnly rejects a minus sign.
        return s != null && !s.isEmpty() && android.text.TextUtils.isDigitsOnly(s) && s.length() < 10;
    }

    /**
     * The category page of a kind of list (the title bar's channel switch passes its page's kind): the books
     * of every category. bookLevel is the category's level code.
     */
    public static String addCategoryFragment(FragmentManager fm, String bookLevel, int containerId,
                                             Object host, int categoryId) {
        BookAttribute all = new BookAttribute();
        // Id -1 is what this page passes for its all-categories entry; the name comes from the
        // sts_20003 string resource.
        all.id = -1;
        all.type = categoryId;
        all.identifier = bookLevel;
        all.name = BaseApplication.instance.getString(R.string.sts_20003);
        CategoryFragment f = CategoryFragment.newInstance(all, System.currentTimeMillis(), null);
        wireCategory(f, host);
        return push(fm, containerId, f, "FRAG_CATEGORY");
    }

    /** A channel item with its own category list. */
    public static String addChannelItemFragment(FragmentManager fm, int containerId, BookAttribute item,
                                                Object host1, Object host2, Object host3, Channel channel) {
        CategoryFragment f = CategoryFragment.newInstance(item, System.currentTimeMillis(), channel);
        wireCategory(f, host1);
        return push(fm, containerId, f, "FRAG_CHANNEL_ITEM");
    }

    private static void wireCategory(CategoryFragment f, Object host) {
        // The host is attached for each interface it implements and null for the rest, so a host
        // implementing none leaves the page without callbacks. A null host fails every instanceof
        // check.
        f.setCallbacks(host instanceof BookActionListener2 ? (BookActionListener2) host : null,
                host instanceof FragmentCallback ? (FragmentCallback) host : null,
                host instanceof BookListener ? (BookListener) host : null);
    }

    /** The "more" page of a channel. */
    public static String addChannelFragment(FragmentManager fm, int containerId, Channel channel, boolean canAddToShelf) {
        return push(fm, containerId, SeriesMoreBtnFragment.newInstance(System.currentTimeMillis(), channel, false),
                "FRAG_CHANNEL");
    }

    /** A chapter of a channel shown as a web page. */
    public static String addChapterFragment(FragmentManager fm, int containerId, FragmentCallback callback,
                                            ActivityCallback activityCallback, Channel channel, ChapterInfo chapter,
                                            boolean pageOnly) {
        WebUrlFragment f = WebUrlFragment.newInstance(channel, chapter, pageOnly);
        f.setCallbacks(callback, activityCallback);
        return push(fm, containerId, f, "FRAG_CHAPTER");
    }

    /**
     * A bought course (Course.isPaid: the user paid for it): its course-card page with its units.
     * BookStoreActivity finds it again by the "FRAG_COURSE_CARD" tag.
     */
    public static String addPaidCourseFragment(FragmentManager fm, Book course, int containerId, TaskParams params) {
        // params must be non-null, since its mediaSource and startPos are read here.
        return push(fm, containerId, CourseSelectFragment.newInstance(course, params.mediaSource, params.startPos), "FRAG_COURSE_CARD");
    }

    public static String addCourseContentFragment(FragmentManager fm, Book course, int containerId, int classroomId) {
        return push(fm, containerId, CourseContentFragment.newInstance(course, classroomId), "FRAG_COURSE_CONTENT");
    }

    public static String addDefaultFragment(FragmentManager fm, int containerId, Object host) {
        return push(fm, containerId, DiscoverFragment.newInstance(), "FRAG_DEFAULT");
    }

    public static String addBookStoreFragment(FragmentManager fm, int containerId, Object host) {
        return push(fm, containerId, RecommendFragment.newInstance(), "FRAG_BOOK_STORE");
    }

    /** After recreation the pages still open get their host's callbacks again. */
    public static void restoreFragmentCallbacks(FragmentManager fm, List<String> tags, Object... hosts) {
        // Tags are looked up in the given manager. A tag whose page is gone returns null, which
        // matches no instanceof branch, so it is skipped.
        for (String tag : tags) {
            Fragment f = fm.findFragmentByTag(tag);
            // The branches are tested in order, so a page matching more than one type gets only
            // the callbacks of the first branch that matches.
            if (f instanceof BaseDetailFragment) {
                ((BaseDetailFragment) f).setHelpers(pick(BookListener.class, hosts), pick(BookActionHandler.class, hosts),
                        pick(BookCategoryNavigator.class, hosts), pick(FragmentCallback.class, hosts));
            } else if (f instanceof SeriesDetailFragment) {
                ((SeriesDetailFragment) f).setCallbacks(pick(BookActionHandler.class, hosts), pick(BookListener.class, hosts),
                        pick(FragmentCallback.class, hosts));
            } else if (f instanceof CategoryFragment) {
                ((CategoryFragment) f).setCallbacks(pick(BookActionListener2.class, hosts), pick(FragmentCallback.class, hosts),
                        pick(BookListener.class, hosts));
            } else if (f instanceof WebUrlFragment) {
                ((WebUrlFragment) f).setCallbacks(pick(FragmentCallback.class, hosts), pick(ActivityCallback.class, hosts));
            }
        }
    }

    private static <T> T pick(Class<T> type, Object[] hosts) {
        // The first match in hosts order wins, so when two hosts implement the same interface the
        // earlier one is used. Null entries never match, since isInstance(null) is false.
        for (Object h : hosts) {
            if (type.isInstance(h)) {
                return type.cast(h);
            }
        }
        return null;
    }
}
