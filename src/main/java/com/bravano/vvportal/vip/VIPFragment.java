/*
 * Shows the VIP center as a dialog fragment: VIP users see their membership details, others see a
 * web page loaded from the app's VIP URL. Static helpers look the fragment up by TAG_VIP_CENTER,
 * so only one is shown and it can be removed from outside. The bottom button opens
 * VIPGoodsFragment and the record button opens PurchaseRecordFragment, both as children in the
 * goods-page container. Event-bus events close those children or refresh the panel after payment,
 * and the dialog's key listener unwinds the children innermost first. onCreateView must create
 * webView before updateVipView runs, since the non-VIP branch loads a page into it.
 */
package com.bravano.vvportal.vip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.PurchaseRecordFragment;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.FragmentHelper2;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.vip.event.CloseGoodsEvent;
import com.bravano.vvportal.vip.event.VipPaySuccessEvent;
import com.bravano.vvportal.helper.WebViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VIPFragment extends ContextFragment implements DialogInterface.OnKeyListener {
    /**
     * Fragment-manager tag that showVIPCenter and dismissVIPCenter use to find the single shown
     * instance.
     */
    private static final String TAG_VIP_CENTER = "FRAG_VIP_CENTER";

    /**
     * Child tag of the VIPGoodsFragment, looked up by tryCloseGoodsAgreement, removeGoodsFragment
     * and onRenewClick.
     */
    private static final String BF_GOODS = "1";

    /**
     * Argument key for the fromMain flag, written in newInstance and read in onCreate.
     */
    private static final String BF_FROM_MAIN = "2";
    private static final String PURCHASE_RECORD_FRAGMENT_TAG = "FRAG_PURCHASE_RECORD";

    // popup title bar
    @BindView(R.id.pft_vip_center)
    PopupFragmentTitle pft;
    // btn bottom
    @BindView(R.id.btn_vip_center)
    TextView btnBot;
    @BindView(R.id.btn_vip_record) View btnRecord;

    // web page
    @BindView(R.id.container_web_view_vip) ViewGroup containerWebView;
    // vip page
    @BindView(R.id.container_vip_vip) View containerVip;
    /**
     * Both child pages, goods and purchase record, are added into this container.
     */
    @BindView(R.id.container_vip_goods_page) View containerGoods;

    // user info
    @BindView(R.id.iv_vip_user_logo) ImageView ivUserLogo;
    @BindView(R.id.tv_vip_user_logo) TextView tvUserLogo;
    @BindView(R.id.tv_vip_date) TextView tvDate;

    private WebView webView;

    /**
     * When true, onCreateView skips the first updateVipView call; the value is kept across
     * recreation because the instance is retained.
     */
    private boolean fromMain;

    /**
     * Set in onAttachContext and cleared in onDetach; the title bar's return callback reads it.
     */
    private BaseAppActivity activity;

    private Unbinder unbinder;

    /**
     * Lets the goods page close its agreement first; false when there is no goods page or it shows
     * no agreement.
     */
    private boolean tryCloseGoodsAgreement() {
        VIPGoodsFragment goodsFragment = (VIPGoodsFragment) getChildFragmentManager().findFragmentByTag(BF_GOODS);
        return goodsFragment != null && goodsFragment.closeAgreementIfShown();
    }

    /**
     * The result tells onKey whether the key was consumed; the removal commit itself runs later,
     * not inside this call.
     */
    private boolean removeGoodsFragment() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(BF_GOODS);
        boolean handleBF = fragment != null;
        if (handleBF) {
            FragmentTransaction ft = FragmentHelper2.beginTransaction(fm);
            ft.remove(fragment);
            ft.commit();
        }
        return handleBF;
    }

    /**
     * Switches layouts by VIP status: VIPs get the details panel, the record button and the renew
     * text; others get the join text and a fresh load of vipUrl. It needs webView and the bound
     * views, so call it only while the view exists.
     */
    private void updateVipView() {
        if (BaseApplication.instance.userInfo.isVip()) {
            btnBot.setText(R.string.vip_label_renew);
            btnRecord.setVisibility(View.VISIBLE);
            containerVip.setVisibility(View.VISIBLE);
            containerWebView.setVisibility(View.GONE);
            updateUserInfo();
        } else {
            btnBot.setText(R.string.join_vip);
            btnRecord.setVisibility(View.GONE);
            containerVip.setVisibility(View.GONE);
            containerWebView.setVisibility(View.VISIBLE);
            webView.loadUrl(BaseApplication.instance.appInfo.vipUrl);
        }
    }

    private void updateUserInfo() {
        ViewUtils.setText(tvDate, BaseApplication.instance.userInfo.getVipDate());
        if (BaseApplication.instance.userInfo.isGuest()) {
            ViewUtils.setTextRes(tvUserLogo, R.string.guest);
        } else {
            ViewUtils.setText(tvUserLogo, BaseApplication.instance.userInfo.name);
        }
        BaseApplication.instance.userInfo.loadAvatar(this, ivUserLogo);
    }

    /**
     * Does nothing when no fragment with TAG_VIP_CENTER is present.
     */
    public static void dismissVIPCenter(FragmentManager fm) {
        VIPFragment fragment = (VIPFragment) fm.findFragmentByTag(TAG_VIP_CENTER);
        if (fragment != null) {
            FragmentTransaction ft = FragmentHelper2.beginTransaction(fm);
            ft.remove(fragment);
            ft.commit();
        }
    }

    /**
     * Skips the show when one is already found by tag, so repeated calls don't stack dialogs.
     */
    public static void showVIPCenter(FragmentManager fragmentManager, boolean fromMain) {
        VIPFragment fragment = (VIPFragment) fragmentManager.findFragmentByTag(TAG_VIP_CENTER);
        if (fragment == null) {
            newInstance(fromMain).show(fragmentManager, TAG_VIP_CENTER);
        }
    }

    public static void showVIPCenterDefault(FragmentManager fragmentManager) {
        showVIPCenter(fragmentManager, false);
    }

    /**
     * fromMain travels in the arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static VIPFragment newInstance(boolean fromMain) {
        Bundle args = new Bundle();
        args.putBoolean(BF_FROM_MAIN, fromMain);
        VIPFragment fragment = new VIPFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentHelper.setupDialogFragment(this, true);

        View rootView = inflater.inflate(R.layout.fragment_vip_center, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Registered here and unregistered in onDestroyView, so event delivery follows the view's lifetime.
        EventBus.getDefault().register(this);

        // Returning true consumes every touch on the root, so touches never reach views beneath
        // the panel.
        rootView.setOnTouchListener((view, motionEvent) -> true);

        pft.setPTFReturnCallback(() -> dismissVIPCenter(activity.getSupportFragmentManager()));
        pft.setBackgroundColor(0xFFFFFFFF);

        // The WebView is built in code with the application instance as its context, then sized to
        // fill its container.
        webView = new WebView(BaseApplication.instance);
        containerWebView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebViewHelper.setupWebView(webView);
        // Returning false makes this WebView load every link itself rather than handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
                return false;
            }
        });

        // With fromMain true the layout keeps its inflated visibility and the web view loads
        // nothing yet.
        if (!fromMain) {
            updateVipView();
        }

        return rootView;
    }

    /**
     * Adds a record page only if none exists under the same tag; the four values go straight to
     * newInstance.
     */
    public void showPurchaseRecord(int bid, int from, int bType, int fun) {
        FragmentManager fm = getChildFragmentManager();
        PurchaseRecordFragment fragment = (PurchaseRecordFragment) fm.findFragmentByTag(PURCHASE_RECORD_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = PurchaseRecordFragment.newInstance(bid, from, bType, fun, true);
            FragmentTransaction ft = FragmentHelper2.beginTransaction(fm);
            ft.add(R.id.container_vip_goods_page, fragment, PURCHASE_RECORD_FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // A host that is not a BaseAppActivity throws ClassCastException here.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the dialog style; it is read in onCreate, before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        Bundle data = getArguments();
        // Without arguments, fromMain keeps its default of false.
        if (data != null) {
            fromMain = data.getBoolean(BF_FROM_MAIN);
        }

        // Must run in onCreate, which is the creation step before the view exists.
        setRetainInstance(true);
    }

    /**
     * Receives the events posted by onPaySuccess and by the goods page's title bar, and removes
     * the goods page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeGoodsFragment(CloseGoodsEvent event) {
        removeGoodsFragment();
    }

    /**
     * Called by the event bus, which discards the result, and directly from onKey with a null
     * event; the event is never read. Returns true only when a record page was found and removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public boolean closeVIPRecord(CloseRecordEvent event) {
        //处理faragment 返回事件
        boolean handleBF = false;
        //处理购买记录
        FragmentManager fm = getChildFragmentManager();
        Fragment purchaseRecordFragment = fm.findFragmentByTag(PURCHASE_RECORD_FRAGMENT_TAG);
        if (purchaseRecordFragment != null) {
            FragmentTransaction ft = FragmentHelper2.beginTransaction(fm);
            ft.remove(purchaseRecordFragment);
            ft.commit();
            handleBF = true;
        }
        return handleBF;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Join and renew both lead to the same goods page.
     */
    @OnClick(R.id.btn_vip_center)
    public void onBotBtnClick() {
        onRenewClick();
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Acts only on release of key code 4 and tries the innermost layer first: the goods page's
        // agreement, then the record page, then the goods page. Returning false leaves the key to
        // the dialog's default handling.
        if (keyCode == 4 && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (tryCloseGoodsAgreement()) {
                return true;
            }
            if (closeVIPRecord(null)) {
                return true;
            }
            if (removeGoodsFragment()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posting from the main thread reaches the MAIN-mode subscriber closeGoodsFragment at once;
     * the panel is then redrawn for the new VIP status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaySuccess(VipPaySuccessEvent event) {
        // 如果当前处于商品页，则返回到VIP主页
        EventBus.getDefault().post(new CloseGoodsEvent());
        // 更新VIP UI
        updateVipView();
        updateUserInfo();
    }

    @OnClick(R.id.btn_vip_record)
    public void onRecordClick() {
        BaseApplication baseApplication = BaseApplication.instance;
        // Passes -1 and 20 as bid and from, the app id number as bType and the user id as fun.
        showPurchaseRecord(-1, 20, baseApplication.appInfo.appIdNumber(), baseApplication.userInfo.id);
    }

    @OnClick(R.id.btn_vip_renew)
    public void onRenewClick() {
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(BF_GOODS);
        // Only one goods page at a time: clicking again while one is shown does nothing.
        if (fragment == null) {
            VIPGoodsFragment vipGoodsFragment = VIPGoodsFragment.newInstance();
            FragmentTransaction ft = FragmentHelper2.beginTransaction(fm);
            ft.add(R.id.container_vip_goods_page, vipGoodsFragment, BF_GOODS);
            ft.commit();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering before unbinding keeps event handlers from running against cleared view
        // fields.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A retained instance outlives its activity; clearing the field stops it pointing at the
        // old one until onAttachContext sets the next.
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null unless the fragment is shown as a dialog; the key listener is
        // reinstalled on every start.
        Dialog dialog = getDialog();
        if (dialog != null) {
            FragmentHelper.setupDialog(dialog);
            dialog.setOnKeyListener(this);
        }
    }
}
