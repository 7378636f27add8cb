/*
 * Drives the personal page: a header with the user's name, avatar and VIP state sits above a
 * column of buttons built from the app's menu item list, and each button opens a sub-page in the
 * host's container, a web page or a host action. The public mode field records which sub-page is
 * open, so a repeated click does not open it twice and back handling knows what to reset to.
 * Refreshes come from broadcasts registered in onCreate, EventBus events registered in
 * onCreateView, and callbacks from the sub-pages; most of them end in refreshAll, which redraws
 * the header and buttons from BaseApplication.instance. Setup order matters: onAttachContext sets
 * activity and host, onCreate reads activity, and onCreateView binds views and builds the buttons.
 * Teardown unregisters EventBus in onDestroyView, clears host in onDetach, and cancels requests,
 * delayed tasks and the receiver in onDestroy.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentManager;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.bookopen.LoginApi;
import com.bravano.vvportal.bookopen.MessageEvent;
import com.bravano.vvportal.baby.event.BabyInfoChangeEvent;
import com.bravano.vvportal.baby.event.BabyInfoEvent;
import com.bravano.vvportal.listener.DialogClickListener;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.listener.PageFragmentCallback;
import com.bravano.vvportal.config.LogConfig;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.holder.ChildReturnClickEvent;
import com.bravano.vvportal.holder.PersonalMenuClickEvent;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.helper.ActivityHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.favorite.FavoriteFragment;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.event.PlaybackEvent;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.pay.PaySuccessEvent;
import com.bravano.vvportal.personal.PersonalButton;
import com.bravano.vvportal.personal.PersonalButtonMessage;
import com.bravano.vvportal.personal.PureWebActivity;
import com.bravano.vvportal.profile.UserProfile;
import com.bravano.vvportal.promo.PromoFragment;
import com.bravano.vvportal.recharge.RechargeCoinInfo;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.vip.VIPFragment;
import com.bravano.vvportal.vip.VIPUnusedEvent;
import com.bravano.vvportal.vip.event.OpenVipCenterEvent;
import com.bravano.vvportal.vip.event.VipInfoUpdateEvent;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lives inside a BaseAppActivity that also implements PersonalHost. It is also the callback for
 * the sub-pages it opens, such as settings and edit info, so their clicks come back here and
 * change the mode field.
 */
public class PersonalFragment
        extends BaseFragment
        implements PageFragmentCallback,
        SettingFragment.SettingListener,
        EditInfoFragment.EditInfoCallback,
        FragmentCallback {

    /**
     * Same object as activity, cast to PersonalHost. It is set in onAttachContext and set to null
     * in onDetach, which is why the click handlers and loadMessageCount check it.
     */
    private PersonalHost host;
    private Unbinder unbinder;
    /**
     * Attached to every network request this page sends, so onDestroy can cancel them all in one
     * call.
     */
    private String sessionTag;
    /**
     * Created in onCreate, which runs on the main thread, so it carries delayed refreshes, retries
     * and results posted back from the thread pool; onDestroy drops all of its pending work.
     */
    private Handler handler;

    /**
     * Read once in onCreate. It decides whether button 2 is added when the menu list lacks it, and
     * whether a click on it goes to the host's stage actions.
     */
    private boolean hasBabyStage;
    /**
     * Taken from activity.isBrowseMode() in onCreate; it shows or hides button 9 and the microlib
     * view group.
     */
    private boolean isMicroLibEnabled;

    private ClearCacheListener clearCacheListener;
    /**
     * Last button addButton created; after all buttons are in place, only this one gets
     * setBLVisibility(View.GONE).
     */
    private PersonalButton lastButton;
    /**
     * True when the last refreshUserInfo saw a user of type 2; a header click only prompts login
     * while it holds.
     */
    private boolean isGuest;
    /**
     * Set only by onUserInfoUpdated and never cleared here, so once it is true every later
     * onUserRefresh calls host.onUserInfoUpdated again.
     */
    private boolean userInfoUpdated;//是否有用户信息更新
    /**
     * Code of the open sub-page: 0 purchases, 1 messages, 2 settings, 3 edit info, 4 agreement, 5
     * about us, 6 service, 7 activate, 8 favorite, 9 promo, 10 baby info, 11 classroom, and
     * Integer.MIN_VALUE for none. It is saved under key "1" and restored in onCreate.
     */
    public int mode;
    private PersonalReceiver receiver;
    /**
     * One shared listener serves every menu button; it reads the button type from the view tag.
     */
    private ButtonClickListener buttonClickListener = new ButtonClickListener();

    /**
     * The activity's fragment manager, taken in onCreate. Sub-pages are added, found by tag and
     * popped through it, so the back stack counted here belongs to the activity.
     */
    private FragmentManager fragmentManager;
    /**
     * Keys are button type codes. initButtonMap seeds the codes the menu list may use with null
     * values, addPersonalButtons uses the key set as a filter, and addButton replaces a null with
     * the inflated button. For any button that was not added, get returns null, and every update
     * method checks for that.
     */
    private HashMap<Integer, PersonalButton> buttonMap;
    /**
     * Set in onAttachContext and null after onDetach.
     */
    BaseAppActivity activity;

    @BindView(R.id.personal_page_vip)
    View btnMenu2;
    @BindView(R.id.header_head2)
    View groupHeaderHeader;
    @BindView(R.id.header_head_vip)
    Group groupUserLogoVip;
    @BindView(R.id.header_btn_group)
    LinearLayout groupBtn;
    @BindView(R.id.header_bg_2)
    ImageView ivHeaderBg2;
    @BindView(R.id.header_user_logo_2)
    ImageView ivUserLogo2;
    @BindView(R.id.header_user_name2)
    TextView tvUserLogo2;
    @BindView(R.id.header_user_name_vip)
    TextView tvUserLogoVip;
    @BindView(R.id.header_group_vip)
    Group groupVipBtn;
    @BindView(R.id.microlib_group)
    Group groupMicroLib;
    @BindView(R.id.header_srl)
    SmartRefreshLayout srl;
    @BindView(R.id.header_vip_label) TextView tvVipLabel;

    /**
     * restoreLogoMaxWidth applies the first width to the user name. setVipLogoMaxWidth applies the
     * second when the user is VIP and the VIP info line is shown.
     */
    @BindDimen(R.dimen.user_logo_max_width) int tvUserLogoMaxWidth;
    @BindDimen(R.dimen.user_logo_max_width_with_vip) int tvUserLogoMaxWidthVip;
    /**
     * Colour given to the balance digits in the recharge button's text.
     */
    @BindColor(R.color.golden_yellow) int yueColor;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for its layout params but not attached; the fragment
        // manager adds the returned view.
        View v = inflater.inflate(R.layout.fragment_personal, container, false);

        // Binding must come before initViews, which uses the bound views at once; the Unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);

        initViews();
        restoreCallbacks();
        // Balance and message count load now only if the page has a menu button or is already
        // shown; otherwise onOtherPage loads them when the page comes to the front.
        if (activity.hasMenuButton() || activity.isPersonalPageShown()) refreshAndLoadUser();
        // Registration follows the view's lifetime and is undone in onDestroyView, so the event
        // handlers that touch bound views run only while those views exist.
        EventBus.getDefault().register(this);

        // consume touches so they do not reach the views below
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        // Both fields point at the same activity. The cast throws ClassCastException if the
        // activity does not implement PersonalHost.
        activity = (BaseAppActivity) getActivity();
        host = (PersonalHost) activity;
    }

    @Override
    public void onDestroyView() {
        // Events stop arriving before the views are unbound, so no handler can reach a released
        // view.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        // Clears the host's reference to this page before the field itself is dropped; after this,
        // host is null for the null-checking click handlers.
        host.setPageCallback(null);
        host = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests tagged with this instance's session tag, drops delayed handler
        // tasks, and unregisters the receiver from onCreate. Together these undo onCreate's setup.
        BaseApplication.instance.cancelRequestByTag(sessionTag);
        handler.removeCallbacksAndMessages(null);
        BroadcastHelper.unregister(receiver);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this page as the host's page callback; onDetach sets it back to null.
        host.setPageCallback(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A millisecond count appended to the class name makes the tag differ between instances,
        // so cancelling one page's requests leaves another's alone.
        sessionTag = PersonalFragment.class.getSimpleName() + System.currentTimeMillis();
        // Reads activity, so onAttachContext must already have run.
        hasBabyStage = activity.hasBabyStage();
        isMicroLibEnabled = activity.isBrowseMode();
        fragmentManager = activity.getSupportFragmentManager();
        // Starts with no sub-page open; restoreMode then overwrites this when a saved state
        // exists.
        mode = Integer.MIN_VALUE;
        handler = new Handler();
        clearCacheListener = new ClearCacheListener();
        restoreMode(savedInstanceState);
        // The receiver is registered for the fragment's whole lifetime, not the view's; onDestroy
        // unregisters it.
        registerReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "1" must match the one restoreMode reads.
        outState.putInt("1", mode);
    }

    public void openVipCenter(boolean forceRefresh) {
        // forceRefresh is passed through unchanged; openVipCenterEvent passes true.
        VIPFragment.showVIPCenter(activity.getSupportFragmentManager(), forceRefresh);
    }

    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }

    /**
     * Each action listed here has a branch in PersonalReceiver.onReceive; an action left out of
     * the filter would never reach it.
     */
    private void registerReceiver() {
        receiver = new PersonalReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("personal_user_info_success");
        filter.addAction("personal_user_info_fail");
        filter.addAction("personal_message_personal_fail");
        filter.addAction("personal_message_personal_success");
        filter.addAction("global_login_notify");
        filter.addAction("decrease_msg_count");
        filter.addAction("get_msg_count");
        filter.addAction("been_kick");
        filter.addAction("personal_switch_to_purchase");
        BroadcastHelper.register(receiver, filter);
    }

    private void restoreCallbacks() {
        reattachFragments();
    }

    private void refreshEditInfo() {
        // The edit-info fragment is looked up and told to reload only when it is the open
        // sub-page, mode 3.
        if (mode == 3) {
            EditInfoFragment fragment = getEditInfoFragment();
            if (fragment != null)
                fragment.refreshUserInfo();
        }
    }

    /**
     * Shows or hides buttons 5, 9 and 3 from user, flag and app data. Buttons that were never
     * added are null in buttonMap and skipped.
     */
    private void updateButtonVisibility() {
        PersonalButton button5 = buttonMap.get(5);
        if (button5 != null) {
            UserInfo userInfo = BaseApplication.instance.userInfo;
            // The promo button needs a user who can promote; a null user hides it.
            if (userInfo != null && userInfo.canPromote())
                button5.setVisibility(View.VISIBLE);
            else
                button5.setVisibility(View.GONE);
        }

        PersonalButton button9 = buttonMap.get(9);
        if (button9 != null) {
            if (isMicroLibEnabled)
                button9.setVisibility(View.VISIBLE);
            else
                button9.setVisibility(View.GONE);
        }

        // 充值
        PersonalButton button3 = buttonMap.get(3);
        if (button3 != null) {
            // Recharge shows only when the app's recharge mode is 1; updateBalance writes its text
            // only while it is visible.
            if (BaseApplication.instance.appInfo.rechargeMode == 1)
                button3.setVisibility(View.VISIBLE);
            else
                button3.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the balance with two decimals and colours just that number. For a balance of 12.5
     * the text holds "12.50", and the span starts where "12.50" first occurs in the formatted
     * string and covers its five characters.
     */
    private void updateBalance() {
        PersonalButton button3 = buttonMap.get(3);
        if (button3 != null && button3.getVisibility() == View.VISIBLE) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String balance = decimalFormat.format(BaseApplication.instance.userInfo.balance);
            String type = BaseApplication.instance.appInfo.coinName;
            String text = getString(R.string.s0071, balance, type);
            SpannableString string = new SpannableString(text);
            int index = text.indexOf(balance);
            string.setSpan(new ForegroundColorSpan(yueColor), index, index + balance.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            button3.setText(string);
        }
    }

    private void updateServiceButton() {
        PersonalButton button = buttonMap.get(-3);

        if (button != null) {
            // Hidden for restricted users or when website links are off; otherwise its label is
            // built around the app's coin name.
            if (BaseApplication.instance.userInfo.isRestricted() || !LogConfig.isWebsiteEnabled()) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                String type = BaseApplication.instance.appInfo.coinName;
                String text = getString(R.string.s00711, type);
                button.setText(text);
            }
        }
    }

    /**
     * The stage-switch button needs a baby app and an unrestricted user. The info button also
     * needs a non-null baby profile that reports itself valid.
     */
    private void updateBabyButtons() {
        PersonalButton infoButton = buttonMap.get(-1);
        PersonalButton stageButton = buttonMap.get(-2);

        if (stageButton != null) {
            if (BaseApplication.instance.appInfo.isBabyApp() && !BaseApplication.instance.userInfo.isRestricted())
                stageButton.setVisibility(View.VISIBLE);
            else
                stageButton.setVisibility(View.GONE);
        }

        if (infoButton != null) {
            if (BaseApplication.instance.appInfo.isBabyApp()
                    && !BaseApplication.instance.userInfo.isRestricted()
                    && BaseApplication.instance.babyProfile != null
                    && BaseApplication.instance.babyProfile.isValid())
                infoButton.setVisibility(View.VISIBLE);
            else
                infoButton.setVisibility(View.GONE);
        }
    }

    private void updateMicroLibVisibility() {
        updateLayout();
        if (isMicroLibEnabled)
            groupMicroLib.setVisibility(View.VISIBLE);
        else
            groupMicroLib.setVisibility(View.GONE);
    }

    private void initViews() {
        // Pull-to-refresh forces a user info request, however recent the stored data is.
        srl.setOnRefreshListener(refreshLayout -> refreshUserData(true));

        if (activity.hasMenuButton()) {
            btnMenu2.setVisibility(View.VISIBLE);
        } else {
            btnMenu2.setVisibility(View.GONE);
            activity.hasBabyStage();
        }
        // The map must exist before buttons are added, and the buttons before refreshAll sets
        // their visibility and text.
        initButtonMap();
        addPersonalButtons();
        refreshAll();
    }

    /**
     * Picks the header text, the VIP views and the background. The background stays the default
     * unless the user is VIP in a VIP-enabled app, and it is set even when userInfo is null.
     */
    private void refreshUserInfo() {
        int res = R.mipmap.ic_psersonal_vip_bg_def;
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            // Type 2 is the guest case: the name line shows a fixed string and the VIP views are
            // hidden.
            if (userInfo.type == 2) {
                // guest
                isGuest = true;
                ViewUtils.setText(tvUserLogo2, getString(R.string.sts_12013));
                groupVipBtn.setVisibility(View.GONE);
                groupUserLogoVip.setVisibility(View.GONE);
            } else {
                isGuest = false;
                ViewUtils.setText(tvUserLogo2, userInfo.nickName);
            }
            // The app-level VIP check runs after the guest branch, so with VIP enabled it makes
            // the VIP button group visible for a guest too.
            if (BaseApplication.instance.appInfo.isVip()) {
                groupVipBtn.setVisibility(View.VISIBLE);
                if (BaseApplication.instance.userInfo.isVip()) {
                    // vip
                    res = R.mipmap.ic_psersonal_vip_bg;
                    groupUserLogoVip.setVisibility(View.VISIBLE);
                    ViewUtils.setText(tvVipLabel, R.string.vip_label_renew);
                    ViewUtils.setText(tvUserLogoVip, BaseApplication.instance.userInfo.getVipInfo());
                    setVipLogoMaxWidth();
                } else {
                    // not vip
                    groupUserLogoVip.setVisibility(View.GONE);
                    ViewUtils.setText(tvVipLabel, R.string.vip_label_join);
                    restoreLogoMaxWidth();
                }
            } else {
                // no vip
                groupVipBtn.setVisibility(View.GONE);
                groupUserLogoVip.setVisibility(View.GONE);
                restoreLogoMaxWidth();
            }
        }
        ivHeaderBg2.setImageResource(res);
    }

    private void restoreLogoMaxWidth() {
        tvUserLogo2.setMaxWidth(tvUserLogoMaxWidth);
    }

    private void setVipLogoMaxWidth() {
        tvUserLogo2.setMaxWidth(tvUserLogoMaxWidthVip);
    }

    private void loadUserLogo() {
        // Avatar loading gets this fragment and the target view. It runs from refreshAll, from
        // opening edit info and from onHeadUpdated.
        BaseApplication.instance.userInfo.loadAvatar(this, ivUserLogo2);
    }

    /**
     * Order matters: visibility is set first, because updateStageButton and updateBalance write
     * text only to buttons that are already visible.
     */
    private void refreshAll() {
        refreshUserInfo();
        loadUserLogo();
        updateButtonVisibility();
        updateStageButton();
        updateBalance();
        updateServiceButton();
        updateBabyButtons();
        updateMicroLibVisibility();
    }

    private void dismissUserInfo() {
        ActivityHelper.reset(activity);
    }

    private void notifyPageOpened() {
        // Only a BookStoreActivity host is told that a sub-page opened; other BaseAppActivity
        // types are left alone.
        BaseAppActivity current = activity;
        if (current instanceof BookStoreActivity) {
            ((BookStoreActivity) current).onPersonalPageOpen();
        }
    }

    private void collapseBookStore() {
        BaseAppActivity current = activity;
        if (current instanceof BookStoreActivity) {
            ((BookStoreActivity) current).onPersonalReset();
        }
    }

    private void openClassroom() {
        FragmentHelper2.showClassroom(fragmentManager, "FRAG_CLASSROOM", host.getContainerId());
        notifyPageOpened();
    }

    /**
     * Pattern shared by the click actions below: a fast repeat click is dropped, the page opens
     * only if mode shows it is not already open, and mode then records it.
     */
    private void openClassroomAction() {
        if (ClickGuard.isFastClick())
            return;

        if (mode != 11) {
            openClassroom();
            mode = 11;
        }
    }

    private void openFavorite() {
        FragmentHelper2.showFavorite(fragmentManager, "FRAG_FAVORITE", this, host.getContainerId());
        notifyPageOpened();
    }

    private void openFavoriteAction() {
        if (ClickGuard.isFastClick())
            return;

        if (mode != 8) {
            openFavorite();
            mode = 8;
        }
    }

    private void openPromo() {
        FragmentHelper2.showPromo(fragmentManager, "FRAG_PROMO", this, host.getContainerId());
        notifyPageOpened();
    }

    private void openPromoAction() {
        if (ClickGuard.isFastClick())
            return;

        if (mode != 9) {
            openPromo();
            mode = 9;
        }
    }

    private void openBabyInfo() {
        FragmentHelper2.showBabyInfo(fragmentManager, "FRAG_BABY_INFO", host.getContainerId());
        notifyPageOpened();
    }

    private void openBabyInfoAction() {
        if (ClickGuard.isFastClick())
            return;

        if (mode != 10) {
            openBabyInfo();
            mode = 10;
        }
    }

    private void openActivate() {
        FragmentHelper2.showActivate(fragmentManager, "FRAG_ACTIVATE", this, host.getContainerId());
        notifyPageOpened();
    }

    private void openActivateAction() {
        if (ClickGuard.isFastClick())
            return;

        if (mode != 7) {
            openActivate();
            mode = 7;
        }
    }

    private void openService() {
        FragmentHelper2.showService(fragmentManager, "FRAG_SERVICE", this, host.getContainerId());
        notifyPageOpened();
    }

    private void openServiceAction() {
        if (ClickGuard.isFastClick())
            return;

        if (mode != 6) {
            openService();
            mode = 6;
        }
    }

    private void openEditInfo() {
        // Edit info gets this page twice, as edit-info callback and as profile callback;
        // reattachFragments restores the same pair.
        FragmentHelper2.showEditInfo(fragmentManager, "FRAG_EDIT_INFO", this, this, host.getContainerId());
        notifyPageOpened();
    }

    private void openAboutUs() {
        FragmentHelper2.showAboutUs(fragmentManager, "FRAG_ABOUT_US", this, host.getContainerId());
        notifyPageOpened();
    }

    private void openClearCacheDialog() {
        // The same string names the dialog in the fragment manager and is the tag
        // ClearCacheListener switches on.
        AlertDialogFragment fragment = AlertDialogFragment.newInstance("FRAG_CLEAR_CACHE", getString(R.string.sts_15016) , getString(R.string.sts_15017), getString(R.string.sts_14028), getString(R.string.sts_14027), true, true);
        fragment.show(fragmentManager, "FRAG_CLEAR_CACHE");
        // The listener is set after show. After recreation, reattachFragments sets it again on the
        // dialog it finds by tag.
        fragment.setButtonClickListener(clearCacheListener);
    }

    private void openFeedback(String url) {
        // Appends a fixed path and the user id as a query. Only the local parameter changes, so
        // the stored app URL stays as it was.
        url += "/1490087072?user_id=" + BaseApplication.instance.userInfo.id;
        PureWebActivity.start2(activity, url, "FRAG_FEEDBACK");
    }

    private void openFeedbackPage() {
        String url = BaseApplication.instance.appInfo.feedbackUrl;

        // With no feedback URL configured, the button does nothing.
        if (url != null) {
            openFeedback(url);
        }
    }

    private void openStudyReport() {
        String url = BaseApplication.instance.appInfo.studyReportUrl;
        url += "/1490087072?user_id=" + BaseApplication.instance.userInfo.id;
        PureWebActivity.start2(activity, url, "FRAG_STUDY_REPORT");
    }

    private void openStudyReportAction() {
        openStudyReport();
    }

    private void openStudyPoint() {
        String url = BaseApplication.instance.appInfo.studyPointUrl;
        url += "/1490087072?user_id=" + BaseApplication.instance.userInfo.id;
        PureWebActivity.start2(activity, url, "FRAG_STUDY_POINT");
    }

    private void openStudyPointAction() {
        openStudyPoint();
    }

    private void openWebSite() {
        // Builds a query from the phone, or the account when the phone is empty, plus the current
        // time and a fixed value, then lets the activity open it.
        UserInfo userInfo = BaseApplication.instance.userInfo;
        String phone = userInfo.phone;
        if (TextUtils.isEmpty(phone))
            phone = userInfo.account;

        String latehour = "http://portal.example/mzyd.php?";
        // Integer division turns milliseconds into whole seconds: 1234567 ms gives 1234.
        long mtime = System.currentTimeMillis() / 1000;
        String other = "11223344";

        String url = latehour + "mobile=" + phone + "&mtime=" + mtime + "&other=" + other;

        activity.openUrl(url);
    }

    private void openScanPage() {
        activity.showBabyInit(false, true);
    }

    private void openRecharge() {
        activity.openRecharge();
    }

    private void openAgreement(int type) {
        // Without network the agreement page stays closed and mode keeps its value; the activity
        // shows its unavailable notice instead.
        if (NetworkUtils.isNetworkAvailable()) {
            FragmentHelper2.showAgreement(fragmentManager, "FRAG_AGREEMENT", host.getContainerId(), type);
            notifyPageOpened();
            mode = 4;
        } else
            activity.showFeatureUnavailable();
    }

    private void openSetting() {
        FragmentHelper2.showSetting(fragmentManager, "FRAG_SETTING", this, this, host.getContainerId());
        notifyPageOpened();
    }

    private void openPurchase(boolean needRefresh) {
        // needRefresh is false from a button click and true from onOpenPurchase.
        FragmentHelper2.showPurchase(fragmentManager, "FRAG_PURCHASE", needRefresh, this, host.getContainerId());
        notifyPageOpened();
    }

    private void openPurchaseAction() {
        // There is no fast-click guard here; only mode 0 stops a second open.
        if (mode == 0)
            return;

        openPurchase(false);
        mode = 0;
    }

    private void openMessage(boolean needRefresh) {
        FragmentHelper2.showMessage(fragmentManager, "FRAG_MESSAGE", needRefresh, this, host.getContainerId());
        notifyPageOpened();
    }

    private void openMessageAction() {
        if (ClickGuard.isFastClick())
            return;

        if (mode != 1) {
            openMessage(false);
            mode = 1;
        }
    }

    // The label ("Join VIP" or renew) is what shows; the group only sets the visibility of its views.
    @OnClick({R.id.header_head_vip, R.id.header_vip_label})
    public void onVipCenterClick() {
        VIPFragment.showVIPCenterDefault(activity.getSupportFragmentManager());
    }

    @OnClick(R.id.header_user_logo_2)
    public void onUserHeadClick() {
        // A guest's click only reaches the login prompt. A signed-in user opens edit info unless
        // it is already open (mode 3).
        if (ClickGuard.isFastClick())
            return;

        UserInfo userInfo = BaseApplication.instance.userInfo;

        if (userInfo != null) {
            if (userInfo.type == 2) {// 游客状态检查登录
                openVipOrHomeAction();
            } else {
                if (mode == 3)
                    return;

                openEditInfoAction();
            }
        }
    }

    private void openVipOrHomeAction() {
        // Checks the isGuest field from the last header refresh, not the current user type.
        if (isGuest)
            activity.showLoginPrompt();
    }

    private void openEditInfoAction() {
        // The avatar is reloaded as the edit page opens.
        openEditInfo();
        loadUserLogo();
        mode = 3;
    }

    @OnClick(R.id.header_btn_message_group_setting)
    public void onSettingClick() {
        if (ClickGuard.isFastClick())
            return;

        // Settings open only when they are not already showing. Agreement and about us, opened
        // from callbacks here, record 4 and 5, which popFragmentAndReset turns back into 2.
        if (mode != 2) {
            openSetting();
            mode = 2;
        }
    }

    @OnClick(R.id.personal_page_vip)
    public void onMenuClick() {
        // Handling of the menu is left to subscribers of PersonalMenuClickEvent.
        EventBus.getDefault().post(new PersonalMenuClickEvent());
    }

    @OnClick(R.id.header_btn_scan_microlib)
    public void onMicroLibScanClick() {
        // host is null after onDetach, so a click then does nothing.
        if (host != null)
            host.onMicroLibScan();
    }

    @OnClick(R.id.btn_microlib_return)
    public void onMicroLibReturnClick() {
        if (host != null)
            host.onMicroLibReturn();
    }

    @Override
    public void onAgreementClick() {
        openAgreement(1);
    }

    @Override
    public void onPrivacyClick() {
        openAgreement(2);
    }

    @Override
    public void onUserInfoChanged() {
        refreshUserInfo();
    }

    @Override
    public void onCacheClick() {
        openClearCacheDialog();
    }

    private void clearCache() {
        // The shown size drops to "0.00M" before the downloads are cleared. The host and playback
        // subscribers are told afterwards.
        updateCacheSize(0L);
        OfflineController.clearAll();
        host.onCacheCleared();
        EventBus.getDefault().post(new PlaybackEvent());
    }

    public void updateCacheSize(long size) {
        // Writes only into a settings page present in the fragment manager. For example, 5242880
        // bytes gives 5242880 / 1024 / 1024 = 5.00, shown as "5.00M".
        SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("FRAG_SETTING");
        if (settingFragment != null) {
            DecimalFormat format = new DecimalFormat("0.00");
            double bytes = size;
            settingFragment.setCacheSizeText(format.format(bytes / 1024.0 / 1024.0) + "M");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBabyInfoChangeEvent(BabyInfoChangeEvent event) {
        // On success the header and buttons redraw and the activity reloads the stage before the
        // success toast; on failure only a toast shows.
        if (event.success) {
            refreshAll();

            activity.refreshBabyStage();
            activity.showToast(R.string.sts_15001);
        } else {
            activity.showToast(R.string.sts_15002);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBabyInfo(BabyInfoEvent event) {
        refreshAll();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {
        int code = event.requestCode;
        // 83 is the request code sendRechargeRequest uses, so only that request's response is
        // handled; other codes are ignored here.
        if (code == 83) {
            if (event.success) {
                ApiRequest.handleResponse(event.response, code, event.params, event.volleyTag, event.extraValue);
            } else {
                activity.showFeatureUnavailable();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openVipCenterEvent(OpenVipCenterEvent event) {
        openVipCenter(true);

        // 延迟刷新用户信息
        handler.postDelayed(() -> refreshUserData(true), 300);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openVipCenterEvent(VIPUnusedEvent event) {
        refreshUserData(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetRechargeCoin(RechargeCoinInfo info) {
        // Only the balance text redraws; the amount is read again from the application's user
        // info.
        updateBalance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.ReturnEvent event) {
        // The agreement page's return takes the same path as a sub-page's back click.
        onBackClick();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildReturnClick(ChildReturnClickEvent event) {
        handleBackPress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(PaySuccessEvent event) {
        try {
            if (event.payInfo != null) {
                // productType is text. "20" refreshes user data and any other number is ignored. A
                // non-numeric or null value makes Integer.parseInt throw NumberFormatException,
                // which is logged.
                if (Integer.parseInt(event.payInfo.productType) == 20) {
                    refreshUserData(true);
                }
            }
        } catch (NumberFormatException e) {
            LogFiles.logError(e);
        }
    }

    private void resetOnKick() {
        // Closes the sub-pages, collapses the book store, forgets the mode, redraws, then requests
        // balance and message count again. mode is reset after popToRoot, because popToRoot does
        // nothing once mode is already Integer.MIN_VALUE.
        popToRoot();
        collapseBookStore();
        mode = Integer.MIN_VALUE;
        refreshAll();
        refreshAndLoadUser();
    }

    private void handleKick() {
        resetOnKick();
        LoginApi.resetLogin();
        // The kicked alert shows only when a saved account or token exists.
        if (LoginApi.hasSavedAccount() || LoginApi.hasSavedToken())
            activity.showBeenKickedAlert();
    }

    private void onLoginNotify() {
        resetOnKick();
        // Every flavour's personal page hears a sign-in here: push follows the signed-in user.
        dismissUserInfo2();
    }

    private void restoreMode(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("1");
        }
    }

    public void refreshAndLoadUser() {
        // Sends the balance request (code 83) and asks the host for the message count.
        sendRechargeRequest();
        loadMessageCount();
    }

    public void loadMessageCount() {
        // With a user but no host yet, it retries every 500 ms on the handler until a host
        // appears; with no user it does nothing.
        if (BaseApplication.instance.userInfo != null) {
            if (host != null)
                host.requestMessageCount();
            else if (handler != null)
                handler.postDelayed(this::loadMessageCount, 500);
        }
    }

    final void stopRefresh() {
        // Posts to the UI thread because refreshUserData's worker thread calls this too.
        activity.runOnUiThread(() -> srl.finishRefresh());
    }

    public void setMessageCount(int count) {
        // Zero hides the red dot. Any other count shows it, and both paths pass the count to the
        // host.
        if (count == 0) {
            clearMessageCount();
        } else
            updateMessageCount(count);
    }

    @SuppressLint("UseSparseArrays")
    private void initButtonMap() {
        // Menu ids outside these keys are skipped; addPersonalButtons adds the negative codes
        // itself.
        buttonMap = new HashMap<>();
        buttonMap.put(1, null);
        buttonMap.put(2, null);
        buttonMap.put(3, null);
        buttonMap.put(4, null);
        buttonMap.put(5, null);
        buttonMap.put(6, null);
        buttonMap.put(9, null);
        buttonMap.put(11, null);
        buttonMap.put(12, null);
        buttonMap.put(13, null);
        buttonMap.put(14, null);
    }

    /**
     * Chooses label, icon and layout by type. Messages (1) and recharge (3) use their own layouts
     * and the rest use the shared one; an unknown type keeps icon -1. Types 3 and -3 get their
     * text later from updateBalance and updateServiceButton.
     */
    private void addButton(LayoutInflater inflater, int type) {
        String name = "";
        int pic = R.mipmap.ic_personal_purchase;
        int res = R.layout.layout_personal_btn;
        switch (type) {
            case 1:
                name = getString(R.string.sts_15042);
                pic = R.mipmap.ic_personal_message;
                res = R.layout.layout_personal_btn_message;
                break;
            case 2:
                name = getString(R.string.sts_15044);
                break;
            case 3:
                pic = R.mipmap.ic_personal_recharge;
                res = R.layout.layout_personal_btn_recharge;
                break;
            case 4:
                name = getString(R.string.sts_16006);
                pic = R.mipmap.ic_personal_activate;
                break;
            case 6:
                name = getString(R.string.sts_15024);
                pic = R.mipmap.ic_personal_service;
                break;
            case 9:
                name = getString(R.string.sts_15047);
                pic = R.mipmap.ic_personal_favorite;
                break;
            case 11:
                name = getString(R.string.my_classroom);
                pic = R.mipmap.ic_personal_classroom;
                break;
            case 12:
                name = getString(R.string.sts_15050);
                pic = R.mipmap.ic_personal_study;
                break;
            case 13:
                name = getString(R.string.sts_15051);
                pic = R.mipmap.ic_personal_study_point;
                break;
            case 5:
                name = getString(R.string.sts_15049);
                pic = R.mipmap.ic_personal_promo;
                break;
            case 14:
                name = getString(R.string.feedback);
                pic = R.mipmap.ic_personal_feedback;
                break;
            case -1:
                name = getString(R.string.baby_info);
                pic = R.mipmap.ic_personal_baby_info;
                break;
            case -2:
                name = getString(R.string.switch_baby_stage);
                pic = R.mipmap.ic_personal_baby_stage;
                break;
            case -3:
                break;
            default:
                pic = -1;
                break;
        }

        // Inflated without attaching and then added, so the order of calls fixes the order on
        // screen.
        PersonalButton pb = (PersonalButton) inflater.inflate(res, groupBtn, false);
        // A generated id keeps each view distinct, since every button comes from the same few
        // layouts.
        pb.setId(View.generateViewId());
        groupBtn.addView(pb);
        // put overwrites, so adding one type twice leaves only the newer button in the map while
        // both stay in the layout.
        buttonMap.put(type, pb);
        // The tag carries the type that ButtonClickListener switches on.
        pb.setTag(type);
        pb.setOnClickListener(buttonClickListener);
        pb.setIcon(pic);
        pb.setText(name);
        lastButton = pb;
    }

    private void switchToPurchase() {
        onOpenPurchase();
    }

    /**
     * Reads the count shown on the message button and lowers it by one. "5" becomes 4 and is
     * shown, "1" becomes 0 and clears the dot, and "0", empty or unparsable text clears without
     * going negative.
     */
    private synchronized void decreaseMessageCount() {
        PersonalButton button = buttonMap.get(1);
        if (button != null) {
            PersonalButtonMessage button1 = (PersonalButtonMessage) button;

            String text = button1.getCount();

            int count = 0;
            if (!TextUtils.isEmpty(text)) {
                try {
                    count = Integer.parseInt(text);
                } catch (NumberFormatException e) {
                    LogFiles.logError(e);
                }
            }

            // Short-circuiting keeps 0 from being decremented, so only a positive count is
            // lowered.
            if (count == 0 || --count == 0) {
                clearMessageCount();
            } else {
                updateMessageCount(count);
            }
        }
    }

    private void updateMessageCount(int count) {
        // The cast needs button 1 to come from the message layout, which addButton picks for type
        // 1.
        PersonalButtonMessage button1 = (PersonalButtonMessage) buttonMap.get(1);
        if (button1 != null) {
            button1.showRedDot();
            button1.setCount(String.valueOf(count));
        }
        // The host is told even when the button is absent.
        host.setMessageCount(count);
    }

    private void clearMessageCount() {
        PersonalButtonMessage button1 = (PersonalButtonMessage) buttonMap.get(1);
        if (button1 != null) {
            button1.hideRedDot();
            button1.setCount("0");
        }
        host.setMessageCount(0);
    }

    /**
     * Walks the app's menu items in order and adds each whose id is an allowed key; a failing item
     * is logged and skipped. It then adds button 2 for baby-stage apps that lack it, the two baby
     * buttons for baby apps, and the website button when enabled. A null or empty menu list adds
     * none of them.
     */
    private void addPersonalButtons() {
        try {
            if (BaseApplication.instance.appInfo.menuItems != null) {
                int size = BaseApplication.instance.appInfo.menuItems.size();
                if (size > 0) {
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    lastButton = null;
                    for (int i = 0; i < size; i++) {
                        try {
                            UserProfile.MenuItem2 menuItem = BaseApplication.instance.appInfo.menuItems.get(i);
                            if (!buttonMap.keySet().contains(menuItem.menuId)) continue;
                            addButton(inflater, menuItem.menuId);
                        } catch (Exception e) {
                            LogFiles.logError(e);
                        }
                    }
                    PersonalButton btn2 = buttonMap.get(2);
                    if (hasBabyStage && btn2 == null) addButton(inflater, 2);
                    if (BaseApplication.instance.appInfo.isBabyApp()) {
                        addButton(inflater, -1);
                        addButton(inflater, -2);
                    }
                    if (LogConfig.isWebsiteEnabled()) addButton(inflater, -3);
                    // Only the final button of the column loses this view.
                    if (lastButton != null) lastButton.setBLVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            LogFiles.logError(e);
        }
    }

    private void refreshUserData(boolean needForceSync) {
        // With network, a pool thread opens a database connection and requests user info when
        // forced or when needsUpdate(connection, 3) returns true; finally always closes the
        // connection. Without network, or on an error, the pull-to-refresh ends here.
        if (BaseApplication.instance.userInfo != null) {

            if (NetworkUtils.isNetworkAvailable())
                BaseApplication.instance.threadPool.execute(() -> {
                    DatabaseConnection databaseConnection = DatabaseManager.getInstance().openConnection();
                    try {
                        if (needForceSync || NetworkUtils.needsUpdate(databaseConnection, 3)) {
                            // The request carries sessionTag so onDestroy can cancel it. The
                            // receiver's user-info success and fail branches stop the refresh.
                            NetworkUtils.requestUserInfo(sessionTag, new PersonalCallback(this));
                        }
                    } catch (Exception e) {
                        LogFiles.logError(e);
                        stopRefresh();
                    } finally {
                        DatabaseManager.getInstance().closeConnection();
                    }
                });
            else
                stopRefresh();
        }
    }

    private void sendRechargeRequest() {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        // The code 83 passed here is what onGetMessage filters on.
        if (userInfo != null)
            ApiRequest.send(
                    true,
                    userInfo.id,
                    sessionTag,
                    true,
                    83,
                    false,
                    userInfo.type
            );
    }

    public boolean handleBackPress() {
        // Returns true when the back stack is empty, leaving the back press to the caller;
        // otherwise it pops one sub-page and returns false. With exactly one entry the book store
        // also collapses, because that pop leaves the stack empty.
        int count = fragmentManager.getBackStackEntryCount();
        if (count == 0) {
            return true;
        }
        if (count == 1) {
            collapseBookStore();
        }
        popFragmentAndReset();
        return false;
    }

    /**
     * Calls itself again after each immediate removal until one entry or fewer remains, so each
     * removal is handled before the next count is read. When mode is already the "nothing open" marker, it
     * returns at once without touching the fragment manager.
     */
    public void popToRoot() {
        if (mode == Integer.MIN_VALUE)
            return;

        if (fragmentManager.getBackStackEntryCount() <= 1) {
            // Trace with 3 entries: two immediate pops bring the count to 1, then this branch pops
            // the last entry without waiting and resets mode.
            fragmentManager.popBackStack();
            mode = Integer.MIN_VALUE;
            return;
        }

        fragmentManager.popBackStackImmediate();
        // The removal takes effect at once, so the count is current when it is read again.
        popToRoot();
    }

    /**
     * Sub-pages kept by the fragment manager are found by the same tags the open methods use, and
     * each gets this instance back as its callback or listener. This lets a recreated page receive
     * their clicks.
     */
    private void reattachFragments() {
        MessageFragment messageFragment = (MessageFragment) fragmentManager.findFragmentByTag("FRAG_MESSAGE");
        if (messageFragment != null) messageFragment.setCallback(this);

        ActivateFragment activateFragment = (ActivateFragment) fragmentManager.findFragmentByTag("FRAG_ACTIVATE");
        if (activateFragment != null) activateFragment.setCallback(this);

        PurchaseFragment purchaseFragment = (PurchaseFragment) fragmentManager.findFragmentByTag("FRAG_PURCHASE");
        if (purchaseFragment != null) purchaseFragment.setPurchaseCallback(this);

        ServiceFragment serviceFragment = (ServiceFragment) fragmentManager.findFragmentByTag("FRAG_SERVICE");
        if (serviceFragment != null) serviceFragment.setListener(this);

        FavoriteFragment favoriteFragment = (FavoriteFragment) fragmentManager.findFragmentByTag("FRAG_FAVORITE");
        if (favoriteFragment != null) favoriteFragment.setFavoriteCallback(this);

        PromoFragment promoFragment = (PromoFragment) fragmentManager.findFragmentByTag("FRAG_PROMO");
        if (promoFragment != null) promoFragment.setCallback(this);

        AboutUsFragment aboutUsFragment = (AboutUsFragment) fragmentManager.findFragmentByTag("FRAG_ABOUT_US");
        if (aboutUsFragment != null) aboutUsFragment.setCallback(this);

        SettingFragment settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("FRAG_SETTING");
        if (settingFragment != null) {
            settingFragment.setCallback(this);
            settingFragment.setParentCallback(this);
        }

        AlertDialogFragment clearFragment = (AlertDialogFragment) fragmentManager.findFragmentByTag("FRAG_CLEAR_CACHE");
        if (clearFragment != null) clearFragment.setButtonClickListener(clearCacheListener);

        EditInfoFragment editInfoFragment = getEditInfoFragment();
        if (editInfoFragment != null) {
            editInfoFragment.setEditInfoCallback(this);
            editInfoFragment.setProfileCallback(this);
        }
    }

    private EditInfoFragment getEditInfoFragment() {
        return (EditInfoFragment) fragmentManager.findFragmentByTag("FRAG_EDIT_INFO");
    }

    private void popFragmentAndReset() {
        fragmentManager.popBackStack();
        // Back from agreement (4) or about us (5) leaves mode 2, settings. Any other pop records
        // no sub-page: back from messages (1) gives Integer.MIN_VALUE.
        mode = mode == 4 || mode == 5 ? 2 : Integer.MIN_VALUE;
    }

    private void handleBackAction() {
        // Button 2: with baby stage on, stage 2 or stage 1 hands the click to the host. Otherwise,
        // or in any other stage, it opens purchases.
        if (ClickGuard.isFastClick())
            return;

        if (hasBabyStage) {
            if (host.getStage() == 2) {
                host.onStageTwoAction();
                return;
            } else if (host.getStage() == 1) {
                host.onStageOneAction();
                return;
            }
        }

        openPurchaseAction();

    }

    @Override
    public void onUserRefresh() {
        // Reloads without forcing a request, resends balance and count, refreshes edit info if it
        // is open, redraws, and calls ActivityHelper.update. The host hears of updated info only
        // after onUserInfoUpdated has set the flag.
        refreshUserData(false);
        refreshAndLoadUser();
        refreshEditInfo();
        refreshAll();
        dismissUserInfo2();
        if (userInfoUpdated) {
            host.onUserInfoUpdated();
        }
    }

    /** The host's first page is in front and this page is hidden: a pull-to-refresh it still runs ends. */
    @Override
    public void onTopPage() {
        if (srl != null) srl.finishRefresh();
    }

    /** This page came to the front: its user data and message count load, as when it is created shown. */
    @Override
    public void onOtherPage() {
        refreshAndLoadUser();
    }

    /** The settings page is up: it gets the size of the downloads, read off the UI thread. */
    @Override
    public void onSettingsLoaded() {
        BaseApplication.instance.threadPool.execute(() -> {
            long size = OfflineController.getCacheSize();
            handler.post(() -> updateCacheSize(size));
        });
    }

    /** A book was downloaded or removed: the size of all downloads is read again for the settings page. */
    public void showCacheSize(long bookId) {
        onSettingsLoaded();
    }

    /** The host shows a personal sub-page by its mode code: purchases 0, messages 1, classroom 11. */
    public void switchTab(int tabCode) {
        // Codes other than 0, 1 and 11 are ignored.
        switch (tabCode) {
            case 0:
                onOpenPurchase();
                break;
            case 1:
                onOpenMessage();
                break;
            case 11:
                onOpenClassroom();
                break;
        }
    }

    private void dismissUserInfo2() {
        ActivityHelper.update(activity);
    }

    @Override
    public void onUserInfoUpdated() {
        // The flag outlives this call, so later onUserRefresh calls repeat the host notification.
        userInfoUpdated = true;
        host.onUserInfoUpdated();
    }

    @Override
    public void onAboutUsClick() {
        openAboutUs();
        // There is no repeat check: each call opens about us again, then mode records 5.
        mode = 5;
    }

    @Override
    public void onBackClick() {
        handleBackPress();
    }

    /** A sub-page's "go back" (FragmentCallback, not BaseFragment's activity back): its page closes. */
    @Override
    public void popBackStack() {
        onBackClick();
    }

    @Override
    public void onHeadUpdated() {
        loadUserLogo();
    }

    @Override
    public void onOpenMessage() {
        // Unlike the click actions, this first closes every sub-page and collapses the book store,
        // then opens with needRefresh true.
        if (mode != 1) {
            popToRoot();
            collapseBookStore();
            openMessage(true);
            mode = 1;
        }
    }

    @Override
    public void onOpenPurchase() {
        // Same steps as onOpenMessage, for purchases under mode 0.
        if (mode != 0) {
            popToRoot();
            collapseBookStore();
            openPurchase(true);
            mode = 0;
        }
    }

    @Override
    public void onOpenClassroom() {
        // Same steps as onOpenMessage, for the classroom under mode 11; the page opens through the
        // same helper as openClassroomAction.
        if (mode != 11) {
            popToRoot();
            collapseBookStore();
            openClassroom();
            mode = 11;
        }
    }

    @Override
    public void onKicked() {
        handleKick();
    }

    /**
     * Maps each action registered in registerReceiver to its handler; a null action or one without
     * a case is ignored.
     */
    class PersonalReceiver extends BroadcastReceiver {

        PersonalReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "personal_user_info_success":
                        // Ends the pull-to-refresh, redraws, and tells VIP subscribers the info
                        // changed.
                        stopRefresh();
                        refreshAll();
                        EventBus.getDefault().post(new VipInfoUpdateEvent());
                        break;

                    case "personal_user_info_fail":
                        stopRefresh();
                        break;

                    case "personal_message_personal_fail":
                        break;

                    case "personal_message_personal_success":
                        loadMessageCount();
                        break;

                    case "global_login_notify":
                        onLoginNotify();
                        break;

                    case "decrease_msg_count":
                        decreaseMessageCount();
                        break;

                    case "get_msg_count":
                        loadMessageCount();
                        break;

                    case "been_kick":
                        handleKick();
                        // After the kick reset, it waits 500 ms before logging out through the
                        // host and returning to the home page.
                        handler.postDelayed(() -> {
                            host.onLogout();
                            activity.backToHome();
                        }, 500);
                        break;

                    case "personal_switch_to_purchase":
                        switchToPurchase();
                        break;
                }
            }
        }
    }

    /**
     * Acts only on a positive click from the dialog tagged FRAG_CLEAR_CACHE; other tags fall
     * through.
     */
    class ClearCacheListener extends DialogClickListener {

        @Override
        public void onPositiveClick(String tag, View view) {
            switch (tag) {
                case "FRAG_CLEAR_CACHE":
                    clearCache();
                    break;
            }
        }
    }

    /**
     * Dispatches on the type stored in the button tag; types with no case do nothing. A null or
     * non-Integer tag fails the unboxing cast, and like any exception here it is logged rather
     * than thrown.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                int index = (int) v.getTag();

                switch (index) {
                    case -3:
                        openWebSite();
                        break;

                    case -2:
                        openScanPage();
                        break;

                    case -1:
                        openBabyInfoAction();
                        break;

                    case 1:
                        openMessageAction();
                        break;

                    case 2:
                        handleBackAction();
                        break;

                    case 3:
                        openRecharge();
                        break;

                    case 4:
                        openActivateAction();
                        break;

                    case 5:
                        openPromoAction();
                        break;

                    case 6:
                        openServiceAction();
                        break;

                    case 9:
                        openFavoriteAction();
                        break;

                    case 11:
                        openClassroomAction();
                        break;

                    case 12:
                        openStudyReportAction();
                        break;

                    case 13:
                        openStudyPointAction();
                        break;

                    case 14:
                        openFeedbackPage();
                        break;
                }
            } catch (Exception e) {
                LogFiles.logError(e);
            }
        }
    }


    @Override
    public void onLogoutDone() {
        // The host logs out before ActivityHelper.reset runs on the activity.
        host.onLogout();
        dismissUserInfo();
    }

    public void updateLayout() {
    }

    public void updateStageButton() {
        // Button 2's label follows the host's stage when baby stage is on: stage 2 and stage 1 get
        // their own strings. Any other stage, or baby stage off, restores the string addButton
        // first gave it.
        PersonalButton pb = buttonMap.get(2);
        if (pb != null && pb.getVisibility() == View.VISIBLE) {
            if (hasBabyStage) {
                if (host.getStage() == 2) {
                    pb.setText(R.string.sts_12058);
                    return;
                } else if (host.getStage() == 1) {
                    pb.setText(R.string.sts_12013);
                    return;
                }
            }

            pb.setText(R.string.sts_15044);
        }
    }

    /**
     * Methods the hosting activity provides: the container id for sub-pages, stage data for button
     * 2, relay of the message count, and several notifications. onAttachContext casts the activity
     * to this type, so the activity must implement it.
     */
    public interface PersonalHost {
        void onStageOneAction();

        int getContainerId();

        void onLogout();

        void onStageTwoAction();

        void onMicroLibScan();

        void setPageCallback(PageFragmentCallback callback);

        void requestMessageCount();

        void onUserInfoUpdated();

        int getStage();

        void setMessageCount(int count);

        void onCacheCleared();

        void onMicroLibReturn();
    }
}
