/*
 * Each page is built through its own factory and given the callbacks it reports back through. It
 * is then added through the private open guard, which adds nothing when the fragment manager
 * already holds a fragment under the same tag. The transaction and removal methods forward to
 * FragmentHelper, and several public methods are aliases of one another. Personal-centre pages
 * take their tag from the caller, while book-set pages use fixed tags, so each of those can be
 * open only once. When the guard skips an add, the new instance and its callbacks are dropped, and
 * the page already showing keeps the callbacks it had.
 */
package com.bravano.vvportal.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.vvportal.baby.BabyInfoChangeFragment;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.fragment.AboutUsFragment;
import com.bravano.vvportal.fragment.ActivateFragment;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.fragment.ClassroomFragment;
import com.bravano.vvportal.fragment.EditInfoFragment;
import com.bravano.vvportal.fragment.MessageFragment;
import com.bravano.vvportal.fragment.PurchaseFragment;
import com.bravano.vvportal.fragment.ServiceFragment;
import com.bravano.vvportal.fragment.SettingFragment;
import com.bravano.vvportal.fragment.WebUrlFragment;
import com.bravano.vvportal.listener.ActivityCallback;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.promo.PromoFragment;

/**
 * Opens the pages of the personal centre and of the book-set screen over their host, each once
 * under its tag and on the back stack, with the host as its callback.
 */
public class FragmentHelper2 {

    /** A transaction for a page sliding over the current one. */
    public static FragmentTransaction beginTransaction(FragmentManager fm) {
        // The animation setup is done in FragmentHelper.beginTransaction, and nothing is committed
        // here, so the caller adds the page and commits the returned transaction.
        return FragmentHelper.beginTransaction(fm);
    }

    /**
     * This is an alias of beginTransaction and returns the same kind of transaction.
     */
    public static FragmentTransaction newTransaction(FragmentManager fm) {
        return beginTransaction(fm);
    }

    /** A transaction for a child page added inside a dialog, without animation. */
    public static FragmentTransaction beginAddTransaction(FragmentManager fm) {
        // The transaction comes straight from the manager with no custom animations, unlike
        // beginTransaction, which goes through FragmentHelper. The caller must commit it.
        return fm.beginTransaction();
    }

    public static void popAll(FragmentManager fm) {
        FragmentHelper.popAllFragments(fm);
    }

    public static void removeFragment(FragmentManager fm, String tag) {
        FragmentHelper.removeFragment(fm, tag);
    }

    /**
     * This is an alias of removeFragment: both pass the tag unchanged to
     * FragmentHelper.removeFragment.
     */
    public static void remove(FragmentManager fm, String tag) {
        FragmentHelper.removeFragment(fm, tag);
    }

    /** Adds the page unless one with the tag is already there. */
    private static void open(FragmentManager fm, int containerId, Fragment page, String tag) {
        // The tag lookup is the only duplicate check. A second tap on the same entry finds the
        // page already added and does nothing, so the instance the caller just built is never
        // shown.
        if (fm.findFragmentByTag(tag) == null) {
            // The container id and tag are passed on as given, and FragmentHelper performs the add
            // itself.
            FragmentHelper.addFragment(fm, containerId, page, tag);
        }
    }

    public static void showClassroom(FragmentManager fm, String tag, int containerId) {
        // The classroom page gets no callback, so it has no link back to its host.
        open(fm, containerId, ClassroomFragment.newInstance(), tag);
    }

    public static void showFavorite(FragmentManager fm, String tag, FragmentCallback callback, int containerId) {
        FavoriteFragment f = FavoriteFragment.newInstance();
        // The callback is set on the new instance before the add, so the page can report to its
        // host from its first lifecycle call.
        f.setFavoriteCallback(callback);
        open(fm, containerId, f, tag);
    }

    public static void showPromo(FragmentManager fm, String tag, FragmentCallback callback, int containerId) {
        PromoFragment f = PromoFragment.newInstance();
        f.setCallback(callback);
        open(fm, containerId, f, tag);
    }

    public static void showBabyInfo(FragmentManager fm, String tag, int containerId) {
        open(fm, containerId, BabyInfoChangeFragment.newInstance(), tag);
    }

    public static void showActivate(FragmentManager fm, String tag, FragmentCallback callback, int containerId) {
        // The factory flag is false here, while showTitleBarPage passes true and adds the page
        // under its own fixed tag.
        ActivateFragment f = ActivateFragment.newInstance(false);
        f.setCallback(callback);
        open(fm, containerId, f, tag);
    }

    public static void showService(FragmentManager fm, String tag, FragmentCallback callback, int containerId) {
        ServiceFragment f = ServiceFragment.newInstance();
        // ServiceFragment takes the host's FragmentCallback through setListener instead of
        // setCallback.
        f.setListener(callback);
        open(fm, containerId, f, tag);
    }

    public static void showEditInfo(FragmentManager fm, String tag, EditInfoFragment.EditInfoCallback editCallback,
                                    FragmentCallback callback, int containerId) {
        EditInfoFragment f = EditInfoFragment.newInstance();
        // This page takes two callbacks, the edit-specific one and the host's FragmentCallback,
        // through separate setters.
        f.setEditInfoCallback(editCallback);
        f.setProfileCallback(callback);
        open(fm, containerId, f, tag);
    }

    public static void showAboutUs(FragmentManager fm, String tag, FragmentCallback callback, int containerId) {
        AboutUsFragment f = AboutUsFragment.newInstance();
        f.setCallback(callback);
        open(fm, containerId, f, tag);
    }

    /** Agreement pages: type 1 user agreement, 2 privacy, 3 VIP agreement. */
    public static void showAgreement(FragmentManager fm, String tag, int containerId, int type) {
        // The type is passed through unchecked, so a value outside 1 to 3 reaches
        // AgreementFragment as it is.
        open(fm, containerId, AgreementFragment.newInstance(type), tag);
    }

    public static void showAgreement(FragmentManager fm, int type, String tag, int containerId) {
        // This overload only moves type to the second parameter and forwards to the other one.
        showAgreement(fm, tag, containerId, type);
    }

    public static void showSetting(FragmentManager fm, String tag, SettingFragment.SettingListener listener,
                                   FragmentCallback callback, int containerId) {
        SettingFragment f = SettingFragment.newInstance();
        // The SettingListener goes to setCallback and the host's FragmentCallback goes to
        // setParentCallback.
        f.setCallback(listener);
        f.setParentCallback(callback);
        open(fm, containerId, f, tag);
    }

    public static void showPurchase(FragmentManager fm, String tag, boolean refresh, FragmentCallback callback, int containerId) {
        // The refresh flag goes only to the factory. The host callback is set separately.
        PurchaseFragment f = PurchaseFragment.newInstance(refresh);
        f.setPurchaseCallback(callback);
        open(fm, containerId, f, tag);
    }

    public static void showMessage(FragmentManager fm, String tag, boolean refresh, FragmentCallback callback, int containerId) {
        // The first factory flag is false here, while showFullscreenPage passes true for both
        // flags.
        MessageFragment f = MessageFragment.newInstance(false, refresh);
        f.setCallback(callback);
        open(fm, containerId, f, tag);
    }

    // ---- book-set screen ----

    /** The title bar's page: code activation on a page of its own. */
    public static void showTitleBarPage(FragmentManager fm, int containerId, FragmentCallback callback) {
        ActivateFragment f = ActivateFragment.newInstance(true);
        f.setCallback(callback);
        // The tag is fixed, so only one stand-alone activation page can be open whoever calls
        // this. It does not clash with showActivate unless a caller passes this same string as its
        // tag.
        open(fm, containerId, f, "FRAG_INDEPENDENT_ACTIVATE");
    }

    /** The full-screen page: the messages on a page of their own. */
    public static void showFullscreenPage(FragmentManager fm, int containerId, FragmentCallback callback) {
        MessageFragment f = MessageFragment.newInstance(true, true);
        f.setCallback(callback);
        // The tag is fixed, so the stand-alone message page opens at most once. Its refresh flag
        // is always true.
        open(fm, containerId, f, "FRAG_INDEPENDENT_MESSAGE");
    }

    /** A channel's detail as a web page. */
    public static void showChannelPage(FragmentManager fm, int containerId, FragmentCallback callback,
                                       ActivityCallback activityCallback, Channel channel, ChapterInfo demoInfo,
                                       boolean usePendingArgs) {
        // The channel, demo info and usePendingArgs go straight to the factory, and one call then
        // sets both the fragment callback and the activity callback.
        WebUrlFragment f = WebUrlFragment.newInstance(channel, demoInfo, usePendingArgs);
        f.setCallbacks(callback, activityCallback);
        // Every channel shares this tag, so while one channel's page is open, a request for
        // another channel is skipped and the first page stays.
        open(fm, containerId, f, "FRAG_WEB_URL_DETAIL");
    }
}
