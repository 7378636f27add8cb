/*
 * Shows a share sheet for a book, course or service item that can send a web page link to a Weixin
 * chat or the timeline, or copy it to the clipboard. onCreate reads the arguments from newInstance
 * and checks them with isShareParamsValid; the dialog dismisses itself if they fail. Each click
 * records its channel in shareChannel, logs a statistic and calls requestShare, which either posts
 * a ShareUrlEvent at once or fetches the URL on the thread pool. onShareUrlSuccess receives
 * ShareUrlEvent on the main thread, caches the URL and acts on the stored channel. Success and
 * failure events end in toasts, and ShareSuccessEvent also dismisses.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.bookopen.LoginConfig;
import com.bravano.vvportal.share.ShareErrorEvent;
import com.bravano.vvportal.share.ShareSuccessEvent;
import com.bravano.vvportal.share.ShareFailEvent;
import com.bravano.vvportal.share.ShareUrlEvent;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.helper.ShareUrlParser;
import com.bravano.vvportal.model.BookLoadEvent;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.network.RequestHelper;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareDialogFragment extends ContextFragment {
    /**
     * Set from getActivity in onAttachContext and cleared in onDetach; every toast and download
     * call goes through it.
     */
    private BaseActivity host;

    @BindView(R.id.iv_share_weixin_friend)
    public View ivWeixinFriend;
    @BindView(R.id.iv_share_weixin_group)
    public View ivWeixinGroup;
    @BindView(R.id.iv_share_copy_link)
    public View ivCopyLink;

    @BindView(R.id.tv_share_weixin_friend)
    public View tvWeixinFriend;
    @BindView(R.id.tv_share_weixin_group)
    public View tvWeixinGroup;
    @BindView(R.id.tv_share_copy_link)
    public View tvCopyLink;

    @BindView(R.id.btn_share_cancel)
    public View ivCancel;

    private String itemTitle;
    private String itemIntro;
    private String itemCover;
    private String itemIdentifier;
    private int itemId;
    private int itemType;
    private int bookType;
    private int itemCompanyId;

    /**
     * These are validated only when isService is true, but sendShareStatistic logs serviceId and
     * serviceType for every item that is neither a book nor a course.
     */
    private int serviceId;
    private int serviceType;
    private boolean isService;

    /**
     * Last URL received in onShareUrlSuccess. Once it is set, requestShare reuses it instead of
     * fetching again, and it survives recreation through onSaveInstanceState.
     */
    private String shareUrl;
    /**
     * Generated once per instance and used as the request tag, so onDestroy can cancel only this dialog's
     * pending share URL request.
     */
    private String requestId = UUID.randomUUID().toString();
    private Unbinder bind;
    /**
     * 0 is a Weixin chat, 1 is the Weixin timeline and 2 is copy link. The click methods set it,
     * and it is read when the URL arrives.
     */
    private int shareChannel;
    private IWXAPI wxApi;
    /**
     * Read once in onCreate. When false, the Weixin buttons are hidden and wxApi is never created.
     */
    private boolean weixinAvailable;
    //统计参数
    private int pageNo;
    private long bookSerialNo;

    //分享url类型
    private int webUrlType;
    private String webUrl;

    /**
     * @param isService    是否Service
     * @param itemCover    封面url
     * @param itemTitle    title
     * @param pageNo       统计参数pageNo
     * @param bookSerialNo 统计参数bookSerialNo
     */
    public static ShareDialogFragment newInstance(boolean isService, int serviceId, int serviceType, int itemId, String itemIdentifier, int itemType, int itemCompanyId,
                                                  String itemIntro, String itemCover, String itemTitle, int pageNo, long bookSerialNo, int webUrlType, String webUrl, int bookType) {
        // Every value goes into the arguments bundle, so the framework restores it when the
        // fragment is recreated; onCreate reads it back under the same keys.
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_service", isService);
        bundle.putInt("service_id", serviceId);
        bundle.putInt("service_type", serviceType);
        bundle.putInt("item_id", itemId);
        bundle.putString("item_identifier", itemIdentifier);
        bundle.putInt("item_type", itemType);
        bundle.putInt("item_company_id", itemCompanyId);
        bundle.putString("item_intro", itemIntro);
        bundle.putString("item_cover", itemCover);
        bundle.putString("item_title", itemTitle);
        bundle.putInt("page_no", pageNo);
        bundle.putLong("book_serial_no", bookSerialNo);
        bundle.putInt("web_url_type", webUrlType);
        bundle.putString("web_url", webUrl);
        bundle.putInt("book_type", bookType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.initDialogFragment(this, true);
        View v = inflater.inflate(R.layout.dialog_share, container, false);
        bind = ButterKnife.bind(this, v);
        // Runs after ButterKnife.bind, which fills the view fields it hides.
        hideWeixinButtons();
        // Only the cached URL comes from saved state; the other fields are rebuilt from the
        // arguments in onCreate.
        restoreShareUrl(savedInstanceState);
        // Returning true consumes every touch that no child button handles, so taps on the empty
        // area do nothing.
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast requires the hosting activity to be a BaseActivity; otherwise it throws
        // ClassCastException.
        host = (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        Bundle bundle = getArguments();
        // Missing arguments, or parameters that fail isShareParamsValid, dismiss the dialog. The
        // registration below happens in either case, and onDestroy undoes it.
        if (bundle != null) {
            isService = bundle.getBoolean("is_service");
            serviceId = bundle.getInt("service_id");
            serviceType = bundle.getInt("service_type");
            itemId = bundle.getInt("item_id");
            itemIdentifier = bundle.getString("item_identifier");
            itemType = bundle.getInt("item_type");
            bookType = bundle.getInt("book_type");
            itemCompanyId = bundle.getInt("item_company_id");
            itemIntro = bundle.getString("item_intro");
            itemCover = bundle.getString("item_cover");
            itemTitle = bundle.getString("item_title");
            pageNo = bundle.getInt("page_no");
            bookSerialNo = bundle.getLong("book_serial_no");
            webUrlType = bundle.getInt("web_url_type");
            webUrl = bundle.getString("web_url");

            weixinAvailable = LoginConfig.isWeixinEnabled();
            if (ShareDialogFragment.isShareParamsValid(isService, serviceId, serviceType, itemId, itemIdentifier, itemType, itemCompanyId, itemTitle)) {
                if (weixinAvailable) {
                    // The API object is built and registered only for valid parameters with Weixin
                    // enabled.
                    wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, "YOUR_WECHAT_APP_ID", true);
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    //微信分享分享的字数，过滤掉
                    if (itemIntro != null && itemIntro.length() > 100) {
                        // Only shortened on the Weixin path; an intro of 150 characters keeps
                        // characters 0 to 99.
                        itemIntro = itemIntro.substring(0, 100);
                    }
                }
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }

        // Registered in onCreate and unregistered in onDestroy, so events are received even while the view is
        // torn down.
        EventBus.getDefault().register(this);
    }

    @OnClick(R.id.btn_share_cancel)
    public void clickCancel() {
        if (ClickGuard.isFastClick()) {
            return;
        }
        dismiss();
    }

    @OnClick({R.id.iv_share_copy_link, R.id.tv_share_copy_link})
    public void clickCopyLink() {
        if (ClickGuard.isFastClick()) {
            return;
        }
        // Must be set before requestShare, because the URL may be posted synchronously and
        // onShareUrlSuccess reads this value.
        shareChannel = 2;
        if (BookTypes.isBook(itemType)) {
            // Book items also start PointIntentService action 1; other item types skip it.
            PointIntentService.startAction(1, 0L);
        }
        sendShareStatistic(304);
        requestShare();
    }

    @OnClick({R.id.iv_share_weixin_friend, R.id.tv_share_weixin_friend})
    public void clickWeixinFriend() {
        if (ClickGuard.isFastClick()) {
            return;
        }
        shareChannel = 0;
        if (BookTypes.isBook(itemType)) {
            PointIntentService.startAction(1, 0L);
        }
        sendShareStatistic(301);
        requestShare();
    }

    @OnClick({R.id.iv_share_weixin_group, R.id.tv_share_weixin_group})
    public void clickWeixinGroup() {
        if (ClickGuard.isFastClick()) {
            return;
        }
        shareChannel = 1;
        if (BookTypes.isBook(itemType)) {
            PointIntentService.startAction(1, 0L);
        }
        // Logs the same action code as the chat button, so statistics record both Weixin channels
        // alike.
        sendShareStatistic(301);
        requestShare();
    }

    private void hideWeixinButtons() {
        if (!weixinAvailable) {
            ivWeixinFriend.setVisibility(View.GONE);
            tvWeixinFriend.setVisibility(View.GONE);
            ivWeixinGroup.setVisibility(View.GONE);
            tvWeixinGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Delivers the URL by posting ShareUrlEvent, so every path ends in onShareUrlSuccess on
     * the main thread.
     */
    private void requestShare() {
        // When requests are not allowed, the host is told, no URL event is posted and nothing is
        // shared.
        if (!RequestHelper.canRequest()) {
            host.showFeatureUnavailable();
            return;
        }
        // Web URL types share the webUrl argument as it is and never use the network; an empty one
        // only shows the failure toast.
        if (BookLoadEvent.isWebUrlType(webUrlType)) {
            if (!TextUtils.isEmpty(webUrl)) {
                EventBus.getDefault().post(new ShareUrlEvent(webUrl));
            } else {
                showShareFailed();
            }
        } else {
            if (!TextUtils.isEmpty(shareUrl)) {
                EventBus.getDefault().post(new ShareUrlEvent(shareUrl));
            } else {
                // The fetch runs off the main thread; its callbacks choose between parseShareUrl
                // and the failure toast.
                BaseApplication.instance.threadPool.execute(this::fetchShareUrl);
            }
        }
    }

    private void fetchShareUrl() {
        try {
            // Tagged with requestId so cancelRequestByTag in onDestroy can abort it.
            RequestHelper.requestShareUrl(isService, serviceId, serviceType, itemType, bookType, itemId, itemIdentifier, itemTitle, requestId, new ResponseCallback() {
                @Override
                public void onResponse(String result, Map<String, String> res) {
                    // Only the parser is called here; onShareUrlSuccess runs only when a
                    // ShareUrlEvent is posted.
                    ShareUrlParser.parseShareUrl(result);
                }

                @Override
                public void onError(Throwable e) {
                    showShareFailed();
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while starting the request are reported the same way as onError.
            showShareFailed();
            e.printStackTrace();
        }
    }

    private void showShareFailed() {
        host.showToastRes(R.string.sts_19030);
    }

    private void showShareSucceeded() {
        host.showToastRes(R.string.sts_19029);
    }

    public static boolean isShareParamsValid(boolean isService, int serviceId, int serviceType,
                                             int itemId, String itemIdentifier, int itemType, int itemCompanyId,
                                             String itemTitle) {
        // Service shares need serviceId, serviceType and a title. Item shares ignore those fields
        // and need itemId, itemType, itemCompanyId, an identifier and a title. For example, an
        // item share with itemType -1 fails even with every other field set.
        if (isService) {
            return !(serviceId == -1 ||
                    serviceType == -1 ||
                    TextUtils.isEmpty(itemTitle));

        } else {
            return !(itemId == -1 ||
                    itemType == -1 ||
                    itemCompanyId == -1 ||
                    TextUtils.isEmpty(itemIdentifier) ||
                    TextUtils.isEmpty(itemTitle));
        }
    }

    private void shareToWeixin(final int scene, String webUrl) {
        // Without the Weixin app installed, only a toast is shown and the dialog stays open.
        if (!wxApi.isWXAppInstalled()) {
            host.showToastRes(R.string.sts_13053);
            return;
        }
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = webUrl;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = itemTitle;
        msg.description = itemIntro;
        Bitmap thumb = LoginConfig.loadBitmap(itemCover);
        // A null thumbnail is skipped, so the message is still sent, without an image.
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId(UUID.randomUUID().toString());
        req.message = msg;
        // Channel 0 goes to a chat session; any other value, which from the buttons means 1, goes
        // to the timeline.
        if (scene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        BaseApplication.instance.appMode = 1;
        BaseApplication.instance.wxResponded = true;
        wxApi.sendReq(req);
    }

    private void restoreShareUrl(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            shareUrl = savedInstanceState.getString("share_url");
        }
    }

    public String buildTransactionId(String type) {
        // A null type yields only the millisecond time. Otherwise the time is appended, so abc at
        // 1700 ms gives abc1700.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void sendShareStatistic(int action) {
        // Books and courses are logged with itemId and bookType; every other type is logged with
        // serviceId and serviceType.
        if (BookTypes.isBook(itemType) || BookTypes.isCourse(itemType)) {
            StatisticLogger.logShare(itemId, itemCompanyId, pageNo, bookSerialNo, action, itemType, bookType);
        } else {
            StatisticLogger.logShare(serviceId, itemCompanyId, pageNo, bookSerialNo, action, itemType, serviceType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null; restoreShareUrl then reads back null, the same as for a fresh
        // dialog.
        outState.putString("share_url", shareUrl);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further events from reaching a dialog whose request is being
        // cancelled by its tag.
        EventBus.getDefault().unregister(this);
        BaseApplication.instance.cancelRequestByTag(requestId);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareFail(ShareErrorEvent event) {
        showShareFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccess(ShareSuccessEvent event) {
        showShareSucceeded();
        dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlFail(ShareFailEvent event) {
        showShareFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlSuccess(ShareUrlEvent event) {
        // Cached even when it came from webUrl, though the web URL branch of requestShare never
        // reads shareUrl.
        shareUrl = event.url;
        // Services also call host.downloadWithType with 2 for every delivered URL, before the
        // channel is acted on.
        if (isService) {
            host.downloadWithType(serviceId, serviceType, 2);
        }

        //根据不同分享渠道去分享
        switch (shareChannel) {
            // Any ShareUrlEvent on the default bus lands here and uses the channel of the last
            // click, or 0 if there was none. The Weixin channels rely on ShareSuccessEvent to
            // dismiss.
            case 0:
            case 1:
                shareToWeixin(shareChannel, event.url);
                break;
            case 2:
                // The clipboard path completes locally, so it shows a toast and dismisses at once.
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText(getResources().getString(R.string.copy_link), event.url);
                cmb.setPrimaryClip(mClipData);
                host.showToastRes(R.string.sts_19035);
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the ButterKnife fields and listeners; a second unbind on the same binding would
        // throw.
        bind.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after super.onDetach so the fragment keeps no activity reference.
        host = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized with the resources as well, unlike the other dialogs, which pass only the dialog.
        FragmentHelper.resizeDialogWithResources(getDialog(), getResources());
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
