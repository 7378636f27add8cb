/*
 * Holds the account data of the logged-in user or the guest, and turns numeric flags into booleans
 * and display text. Membership comes from vipLevel together with vipEndTime, checked against the
 * clock on each call. getVipInfo and getVipDate only format the stored values. Every option flag
 * counts as on only when it equals 1. loadAvatar is the one method that touches the UI: it hands
 * the avatar url and a default head resource to ImageHelper for the given fragment and view.
 */
package com.bravano.vvportal.model;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.image.ImageHelper;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The logged-in user (or the guest): ids, account and profile texts, membership, and the account
 * options the server grants.
 */
public class UserInfo implements Serializable {

    /** {@link #type} of a guest who has not logged in. */
    public static final int TYPE_GUEST = 2;

    public int id;
    public int userId;
    public int type;
    public int userType;
    public int memberType;
    public int loginType;
    public int orgId;
    public int appId;
    public String token;
    public String account;
    public String accountId;
    public String accountName;
    public String accountLabel;
    public String name;
    public String nickName;
    public String phone;
    public String studentName;
    public String studentNumber;
    public int gender;
    public int province;
    public long birthday;
    public double balance;
    public int points;
    public String avatar;
    /** Page of the user on the web site (absolute url or a path under the log host). */
    public String htmlUrl;
    /** Dates offered first by the date pickers, in milliseconds. */
    public long currentDate;
    public long initialDate;
    /** 1 when the account is restricted (no purchases, no web site). */
    public int restricted;
    /** 1 when the recharge page shows its tips. */
    public int rechargeTips;
    /** Membership level; 0 for a user without membership. */
    public int vipLevel;
    /** End of the membership in milliseconds; 0 for a membership without end. */
    public long vipEndTime;
    /** 1 when the user may change the password. */
    public int modifyPassword;
    /** 1 when the user may bind a further account. */
    public int bindAccount;
    /** 1 when the user may promote (canvass for) the app. */
    public int promote;
    /** 1 when the student name and number are hidden from the profile page. */
    public int studentInfoHidden;

    public boolean isRestricted() {
        return restricted == 1;
    }

    public boolean needsTips() {
        return rechargeTips == 1;
    }

    /** The membership level as shown next to the avatar, for example "VIP3". */
    public String getVipInfo() {
        // Formats the level even when the membership has ended or the level is 0, which gives
        // "VIP0". Check isVip first to decide whether to show it.
        return "VIP" + vipLevel;
    }

    /** End date of the membership (yyyy-MM-dd); empty for none or a membership without end. */
    public String getVipDate() {
        // A vipEndTime of 0 or less gives an empty string, so an unlimited membership and no
        // membership both show no date.
        if (vipEndTime <= 0) return "";
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        // The date follows the device's default time zone and locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(vipEndTime));
    }

    /** Shows the user's avatar, or the default head while it loads or when there is none. */
    public void loadAvatar(Fragment fragment, ImageView view) {
        ImageHelper.loadFragmentImage(R.mipmap.ic_member_head_def, fragment, view, avatar);
    }

    public boolean isGuest() {
        return type == TYPE_GUEST;
    }

    public boolean isAnonymous() {
        // Same answer as isGuest.
        return isGuest();
    }

    /** A membership that has not expired. */
    public boolean isVip() {
        // Example: vipLevel 3 with vipEndTime 0 is VIP, and vipLevel 3 ending yesterday is not.
        // vipLevel 0 never is, whatever the end time.
        return vipLevel > 0 && (vipEndTime == 0 || vipEndTime > System.currentTimeMillis());
    }

    public boolean canModifyPassword() {
        return modifyPassword == 1;
    }

    public boolean canBindAccount() {
        return bindAccount == 1;
    }

    public boolean canPromote() {
        return promote == 1;
    }

    /** Menu entry 5 of the profile page is the promotion entry. */
    public boolean hasMenu5() {
        // Tied to canPromote, so it is true exactly when promote is 1.
        return canPromote();
    }

    public boolean isStudentInfoHidden() {
        return studentInfoHidden == 1;
    }
}
