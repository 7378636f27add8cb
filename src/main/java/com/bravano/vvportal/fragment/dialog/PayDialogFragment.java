/*
 * Shows a purchase dialog for one book, series or VIP period item and walks it from loading the
 * item's details to starting payment and reporting the result. onCreate reads the arguments and
 * registers a broadcast receiver, then onCreateView requests the item's info, or for VIP goods
 * prices it from the period alone. The receiver handles every later step: filling the views,
 * receiving the order, starting a PayTask and turning success or failure into toasts and
 * PayDialogCallback calls. The PayTask is also stored on the host's ShelfContentFragment, so a
 * recreated dialog can reattach to a payment that is still running. The static pendingPayEntity
 * carries a WeChat order until its success broadcast arrives.
 */
package com.bravano.vvportal.fragment.dialog;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.toolbox.NetworkImageView;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.ContextFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BaseViewerActivity;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.common.PayTipsHelper;
import com.bravano.vvportal.customview.PayMethodButton;
import com.bravano.vvportal.fragment.data.ShelfContentFragment;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.login.event.LoginCancelEvent;
import com.bravano.vvportal.pay.ErrorReporter;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.Order;
import com.bravano.vvportal.model.ContentPosition;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.pay.PayTask;
import com.bravano.vvportal.bookopen.LoginConfig;
import com.bravano.vvportal.server.api.ServerApi;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.util.ViewUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class PayDialogFragment extends ContextFragment implements View.OnClickListener, PayTask.PayTaskListener {
    private static final String KEY_ID = "KEY_ID";
    private static final String KEY_VOLLEY_TAG = "KEY_VOLLEY_TAG";
    /**
     * Shared by all instances. It is set only while a WeChat payment is launched, and startPayTask
     * falls back to it when the success broadcast has no order extra. Every error, direct-pay and
     * clear path resets it to null.
     */
    public static Order pendingPayEntity;
    private static final String KEY_TYPE = "KEY_TYPE";
    private static final String KEY_PERIOD_GOODS = "KEY_PERIOD_GOODS";
    private static final String KEY_PAY_METHOD_INDEX = "KEY_PAY_METHOD_INDEX";
    private static final String KEY_RESTORE_NAME = "KEY_RESTORE_NAME";
    private static final String KEY_RESTORE_COVER = "KEY_RESTORE_COVER";
    private static final String KEY_RESTORE_AUTHOR = "KEY_RESTORE_AUTHOR";
    private static final String KEY_RESTORE_CATEGORY = "KEY_RESTORE_CATEGORY";
    private static final String KEY_RESTORE_PRICE = "KEY_RESTORE_PRICE";
    private static final String KEY_BOOK_TYPE = "KEY_BOOK_TYPE";
    private static final String KEY_COMPANY_ID = "KEY_COMPANY_ID";
    private static final String KEY_COMPANY_IDENTIFIER = "KEY_COMPANY_IDENTIFIER";
    private static final String KEY_IDENTIFIER = "KEY_IDENTIFIER";
    private static final String KEY_NAME = "KEY_NAME";
    private static final String KEY_COVER = "KEY_COVER";
    private static final String KEY_AUTHOR = "KEY_AUTHOR";
    private static final String KEY_CATEGORY = "KEY_CATEGORY";
    private static final String KEY_LESSON_LIST = "KEY_LESSON_LIST";
    private static final String KEY_PART_WHOLE_STATUS = "KEY_PART_WHOLE_STATUS";
    private static final String KEY_TEAM_BUY = "KEY_TEAM_BUY";

    private View rootView;

    private View dismissButton;

    private NetworkImageView coverView;
    private TextView itemNameView;
    private TextView lessonNameView;
    private TextView priceView;
    private TextView tipsView;

    private TextView guestBuyButton;
    private TextView loginMemberBuyButton;

    private PayMethodButton alipayButton;
    private PayMethodButton wxButton;

    private int goodsType;
    private int goodsId;
    private int companyId;
    private int bookType;

    private String companyIdentifier;
    private String identifier;
    private String goodsCover;

    /**
     * Compared only with 2, which selects per-lesson pricing in applyGoodsPrice and a chapter id
     * list in submitPayment.
     */
    private int partWholeStatus;
    private boolean teamBuy;
    private boolean isVipGoods;

    private double price;

    private String goodsName;
    private String author;
    private String category;
    /**
     * The period being bought. It is required by restoreArguments and submitPayment, and
     * setGoodsInfo may replace it with the loaded item's matching entry.
     */
    private PeriodGoods periodGoods;
    /**
     * 0 selects alipayButton and 1 selects wxButton. It is written only through setPayMethod,
     * which also persists the value.
     */
    private int payMethodIndex;
    /**
     * Ensures callback.onPaySuccess2 fires once, even when more than one of the three pay-success
     * actions arrives.
     */
    private boolean payRecorded;
    private boolean notInViewer;
    private boolean wxAvailable;

    private IWXAPI wxApi;

    private String volleyTag;

    /**
     * 0 means the member button submits a payment. 1 means it dismisses the dialog and asks the
     * callback to log in first. The value is set in updateViewsForGoods from userType.
     */
    private int memberBuyState;

    private ArrayList<MediaItem2> lessonList;

    private PayTask payTask;

    private BaseAppActivity hostActivity;

    private PayDialogCallback callback;

    private PayReceiver payReceiver;

    /**
     * When WeChat is off, wxButton is hidden and the method is forced to 0. When it is on, index 1
     * selects wx and returns early, and any value other than 0 or 1 is reset to 0. Every path
     * except index 1 falls through to select alipayButton.
     */
    private void updatePayMethodButtons() {
        if (!wxAvailable) {
            wxButton.setVisibility(View.GONE);
            setPayMethod(0);
        } else {
            wxButton.setVisibility(View.VISIBLE);
            switch (payMethodIndex) {
                case 0:
                    break;
                case 1:
                    alipayButton.setPaySelected(false);
                    wxButton.setPaySelected(true);
                    return;
                default:
                    setPayMethod(0);
                    break;
            }
        }
        alipayButton.setPaySelected(true);
        wxButton.setPaySelected(false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated invisible by bindViews and shown only once bindGoodsInfo has filled
        // it, so the user never sees an empty dialog.
        FragmentHelper.setupDialog(this, false);
        rootView = inflater.inflate(R.layout.dialog_pay, container, false);
        bindViews(rootView);
        // restoreState runs after onCreate's restoreArguments, so values saved from a previous
        // instance override those from the arguments.
        restoreState(savedInstanceState);
        if (NetworkUtils.isNetworkAvailable()) {
            // Non-VIP goods need the item's details from the server before they can be shown. VIP
            // goods are priced from periodGoods alone and are shown at once.
            if (!isVipGoods) {
                startPayRequest();
            } else {
                loadPriceForPeriod();
            }
        } else {
            showPayError();
        }
        // Touches on the root are consumed here, so they do not pass through to views behind the
        // dialog.
        rootView.setOnTouchListener((v, event) -> true);
        return rootView;
    }

    /**
     * Goods types that are neither book nor series start no request, and the dialog stays
     * invisible.
     */
    private void startPayRequest() {
        if (BookTypes.isBook(goodsType)) {
            requestBookInfo();
        } else if (BookTypes.isSeries(goodsType)) {
            requestSeriesInfo();
        }
    }

    private void requestBookInfo() {
        // With no logged-in user nothing is requested. userId is copied now so that the parser
        // gets the user who opened the dialog.
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            int userId = userInfo.userId;
            ServerApi.getBookInfo(true, companyId, companyIdentifier, identifier, goodsId, null, new ResponseCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    // Only parses the response here. The views are filled later by PayReceiver's
                    // info-success handlers, not by this callback.
                    ServerApi.parseBookInfo(response, userId, notInViewer);
                }

                @Override
                public void onError(Throwable throwable) {
                    showPayError();
                }
            });
        }
    }

    private void requestSeriesInfo() {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            int userId = userInfo.userId;
            ServerApi.getSeriesInfo(true, goodsId, identifier, companyId, companyIdentifier, null, new ResponseCallback() {
                @Override
                public void onResponse(String response, Map<String, String> params) {
                    ServerApi.parseSeriesInfo(response, userId, notInViewer);
                }

                @Override
                public void onError(Throwable throwable) {
                    showPayError();
                }
            });
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // A fresh dialog starts from the last persisted pay method. A recreated one restores its
        // own choice and the displayed item fields.
        if (savedInstanceState == null) {
            setPayMethod(AppSettings.getPayMethod());
        } else {
            setPayMethod(savedInstanceState.getInt(KEY_PAY_METHOD_INDEX));

            goodsName = savedInstanceState.getString(KEY_RESTORE_NAME);

            goodsCover = savedInstanceState.getString(KEY_RESTORE_COVER);

            author = savedInstanceState.getString(KEY_RESTORE_AUTHOR);

            category = savedInstanceState.getString(KEY_RESTORE_CATEGORY);

            price = savedInstanceState.getDouble(KEY_RESTORE_PRICE);

            periodGoods = (PeriodGoods) savedInstanceState.getSerializable(KEY_PERIOD_GOODS);
        }
    }

    /**
     * errMsgId -1 means "no specific message" and shows the generic pay-fail toast. Buttons
     * disabled by submitPayment are enabled again here.
     */
    private void showErrorAndDismiss(int errMsgId) {
        pendingPayEntity = null;

        if (errMsgId != -1) {
            hostActivity.showPayToastRes(errMsgId, false);
        } else {
            showPayFailToast();
        }
        ErrorReporter.dismissDialog(getHostFragmentManager());
        enableLoginButtons();
    }

    private void bindViews(View v) {
        dismissButton = v.findViewById(R.id.btn_pay_dismiss_dialog);
        coverView = v.findViewById(R.id.iv_pay_cover);
        itemNameView = v.findViewById(R.id.tv_pay_item_name);
        lessonNameView = v.findViewById(R.id.tv_pay_item_lesson_name);
        priceView = v.findViewById(R.id.tv_pay_item_price);
        tipsView = v.findViewById(R.id.tv_pay_tips);
        loginMemberBuyButton = v.findViewById(R.id.tv_pay_login_member_buy);
        guestBuyButton = v.findViewById(R.id.tv_pay_guest_buy);
        alipayButton = v.findViewById(R.id.btn_alipay);
        wxButton = v.findViewById(R.id.btn_wx);
        // Kept invisible until bindGoodsInfo makes the root visible.
        v.setVisibility(View.INVISIBLE);
    }

    private void loadPriceForPeriod() {
        // VIP goods take element 1 of the period price array, while per-lesson book pricing in
        // applyGoodsPrice uses element 0.
        price = ViewUtils.getPeriodPrices(periodGoods)[1];
        bindGoodsInfo(null);
    }

    /**
     * bean is null for VIP goods. A null bean fails the instanceof test, so the guest button then
     * gets the non-member text.
     */
    private void bindGoodsInfo(BookInfo bean) {
        updateViewsForGoods();

        bindClickListeners();

        updatePriceText();

        if (bean instanceof ChapterInfo && BookTypes.isSeries(bean.type) &&
                BookTypes.isMemberCharge(((ChapterInfo) bean).chargeType)) {
            setGuestBuyText(true);
        } else {
            setGuestBuyText(false);
        }

        rootView.setVisibility(View.VISIBLE);
    }

    private void updateViewsForGoods() {
        tipsView.setVisibility(View.VISIBLE);
        // userType 2 switches the member button to its login variant (memberBuyState 1) and shows
        // the separate guest buy button. Other users, and no user at all, get the member-buy
        // variant with the guest button hidden.
        if (BaseApplication.instance.userInfo != null && BaseApplication.instance.userInfo.userType == 2) {
            updateTipsText(true);
            memberBuyState = 1;
            loginMemberBuyButton.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_corner_pay_login));
            loginMemberBuyButton.setText(hostActivity.getString(R.string.sts_12006));
            guestBuyButton.setVisibility(View.VISIBLE);
        } else {
            updateTipsText(false);
            memberBuyState = 0;
            loginMemberBuyButton.setBackground(BaseApplication.instance.getResources().getDrawable(R.drawable.bg_corner_pay_member_buy));
            loginMemberBuyButton.setText(hostActivity.getString(R.string.sts_13038));
            guestBuyButton.setVisibility(View.GONE);
        }
        updatePayMethodButtons();
        loadCover();
        ViewUtils.setTextOrHide(itemNameView, goodsName);
        // A single lesson shows its number and name, and several show just the count; e.g. 3
        // lessons format select_filter_count with 3. A null or empty list leaves the lesson view
        // untouched.
        if (lessonList != null && !lessonList.isEmpty()) {
            int count = lessonList.size();
            if (count == 1) {
                MediaItem2 mediaItem = lessonList.get(0);
                String lesson = getString(R.string.pay_fragment_lesson, mediaItem.number, mediaItem.name);
                lessonNameView.setText(lesson);
            } else {
                String l = getString(R.string.select_filter_count, count);
                lessonNameView.setText(l);
            }
        }
    }

    private void updateTipsText(boolean isVipUser) {
        // There are three cases. Non-VIP goods with a period get period-based tips that include
        // partWholeStatus. VIP goods with a period get simple tips flagged as VIP. Without a
        // period, simple tips use isVipGoods as the flag.
        if (periodGoods != null) {
            if (!isVipGoods) {
                PayTipsHelper.setTipsWithPeriod(isVipUser, tipsView, periodGoods, getResources(), 1, partWholeStatus);
            } else {
                PayTipsHelper.setTipsSimple(isVipUser, tipsView, getResources(), true);
            }
        } else {
            PayTipsHelper.setTipsSimple(isVipUser, tipsView, getResources(), isVipGoods);
        }
    }

    private void loadCover() {
        // VIP goods show a bundled icon as both the placeholder and the error image, and no URL is
        // loaded.
        if (isVipGoods) {
            coverView.setErrorImageResId(R.mipmap.ic_vip_goods);
            coverView.setDefaultImageResId(R.mipmap.ic_vip_goods);
        } else {
            // Stays empty for goods types that are neither book nor series.
            String coverUrl = "";
            if (BookTypes.isBook(goodsType)) {
                coverUrl = ImageHelper.getResourceUrl(bookType, companyIdentifier, identifier, goodsCover);
            } else if (BookTypes.isSeries(goodsType)) {
                coverUrl = ImageHelper.getBooklistImageUrl(companyIdentifier, identifier, goodsCover);
            }

            ImageHelper.loadNetworkImageByType(coverView, coverUrl, bookType);

            Resources res = getResources();

            int w, h;

            // media covers are square
            if (BookTypes.isMediaType(bookType)) {
                w = res.getDimensionPixelSize(R.dimen.iv_pay_item_cover_width_media);
                h = w;
            } else {
                w = res.getDimensionPixelSize(R.dimen.iv_pay_item_cover_width);
                h = res.getDimensionPixelSize(R.dimen.iv_pay_item_cover_height);
            }

            // The layout params are changed in place, so the size applies to the params object the
            // view already holds.
            ViewGroup.LayoutParams params = coverView.getLayoutParams();

            params.width = w;
            params.height = h;
        }
    }

    private void bindClickListeners() {
        dismissButton.setOnClickListener(this);
        loginMemberBuyButton.setOnClickListener(this);
        guestBuyButton.setOnClickListener(this);
        alipayButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
    }

    /**
     * Also clears the PayTask kept on the shared ShelfContentFragment, so a later
     * attachPayTaskListener has nothing stale to reattach to.
     */
    private void clearPayState() {
        payTask = null;
        pendingPayEntity = null;
        ShelfContentFragment f = hostActivity.getDataHolder();
        if (f != null) {
            f.setContentInfo((PayTask) null);
        }
    }

    private void setGuestBuyText(boolean isVipBook) {
        if (isVipBook) {
            guestBuyButton.setText(R.string.sts_13049);
        } else {
            guestBuyButton.setText(R.string.sts_13039);
        }
    }

    private void updatePriceText() {
        String priceStr = BaseApplication.instance.getResources().getString(R.string.sts_13006, price);
        // The point hint is added only in point mode with a logged-in user whose points are
        // non-zero. Otherwise only the formatted price is shown.
        if (BaseApplication.instance.appInfo.pointMode == 1) {
            if (BaseApplication.instance.userInfo != null && BaseApplication.instance.userInfo.points != 0) {
                String pointStrFormat;

                double targetPrice = price;

                // When the price exceeds the points, the hint shows the points and the shortfall;
                // e.g. price 30.0 with 12 points formats s0077 with 12 and 18.0. Otherwise s0078
                // shows just the points.
                if (targetPrice > BaseApplication.instance.userInfo.points) {
                    pointStrFormat = getString(R.string.s0077, BaseApplication.instance.userInfo.points, targetPrice - BaseApplication.instance.userInfo.points);
                } else {
                    pointStrFormat = getString(R.string.s0078, BaseApplication.instance.userInfo.points);
                }

                // The two spaces separate price and hint. The spans start at spaceTips.length(),
                // so a price string of n chars puts the hint at offset n + 2.
                String spaceTips = priceStr + "  ";

                String totalStr = spaceTips + pointStrFormat;

                // the point hint after the price is drawn smaller and in its own color
                SpannableString priceSpan = new SpannableString(totalStr);

                ForegroundColorSpan pointColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_pay_name));

                priceSpan.setSpan(new RelativeSizeSpan(0.7f), spaceTips.length(), totalStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceSpan.setSpan(pointColorSpan, spaceTips.length(), totalStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                priceView.setText(priceSpan);
            } else {
                priceView.setText(priceStr);
            }
        } else {
            priceView.setText(priceStr);
        }
    }

    /**
     * Dispatches on the order's payMode: 0 pays directly through ErrorReporter, 1 through the
     * WeChat API, and any other mode shows the load error.
     */
    public void pay(Order payEntity) {
        int mode = payEntity.payMode;

        switch (mode) {
            case 0:
                handleDirectPay(payEntity);
                break;
            case 1:
                payByWeChat(payEntity);
                break;
            default:
                showPayError();
                break;
        }
    }

    private void handleDirectPay(Order payEntity) {
        pendingPayEntity = null;
        ErrorReporter.payDirect(hostActivity, payEntity);
    }

    private void payByWeChat(Order payEntity) {
        // pendingPayEntity is cleared first and set again only when WeChat is actually launched.
        // So a failed launch leaves no stale order for startPayTask.
        pendingPayEntity = null;

        if (wxApi != null) {
            if (wxApi.isWXAppInstalled()) {
                pendingPayEntity = payEntity;
                ErrorReporter.launchWeChatPay(payEntity, wxApi);
            } else {
                showErrorAndDismiss(R.string.sts_13053);
            }
        } else {
            showPayError();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }

    @Override
    public void onStart() {
        // The dialog is sized here, when getDialog() is available. The listener is reattached
        // because onSaveInstanceState detaches it from any running PayTask.
        super.onStart();
        FragmentHelper.setDialogSize(getDialog(), getResources());
        attachPayTaskListener();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any action, so one tap cannot submit two orders.
        if (ClickGuard.isFastClick()) return;

        switch (v.getId()) {
            case R.id.btn_pay_dismiss_dialog:
                // resetContent dismisses the dialog before the event is posted and the callback
                // runs.
                resetContent();
                postPayDismissEvent();
                callback.onDismiss();
                break;
            case R.id.tv_pay_guest_buy:
                submitPayment();
                break;
            case R.id.tv_pay_login_member_buy:
                // In state 1 the button does not pay. It closes the dialog and hands over to the
                // callback so the user can log in first.
                if (memberBuyState == 0) {
                    submitPayment();
                } else {
                    resetContent();
                    callback.onLoginBuy();
                }
                break;
            case R.id.btn_alipay:
                // Tapping the already-selected method does nothing. This avoids a redundant save
                // and redraw.
                if (payMethodIndex == 0)
                    return;
                setPayMethod(0);
                updatePayMethodButtons();
                break;
            case R.id.btn_wx:
                if (payMethodIndex == 1)
                    return;
                setPayMethod(1);
                updatePayMethodButtons();
                break;
        }
    }

    private void setPayMethod(int method) {
        payMethodIndex = method;
        // Every change is persisted, so the choice becomes the default for the next dialog through
        // restoreState.
        AppSettings.savePayMethod(payMethodIndex);
    }

    private void submitPayment() {
        // Requires network and a period. It also assumes a logged-in user, because userInfo.userId
        // is read without a null check.
        if (NetworkUtils.isNetworkAvailable() && periodGoods != null) {
            // The buy buttons stay unclickable until showErrorAndDismiss, showPayConfirmDialog or
            // onPayFinished enables them again.
            disableLoginButtons();

            // Any index other than 1 is sent as 0.
            int payMethod = payMethodIndex == 1 ? 1 : 0;

            String chapterIds = "";
            // Only non-VIP per-lesson purchases send chapter ids. Ids 5 and 9 become "5,", "5,9,"
            // and then "5,9" once the trailing comma is deleted. An empty list leaves the builder
            // empty, so nothing is deleted and "" is sent.
            if (!isVipGoods && partWholeStatus == 2) {
                if (lessonList != null) {
                    StringBuilder builder = new StringBuilder();
                    for (MediaItem2 mediaItem : lessonList) {
                        builder.append(mediaItem.id).append(",");
                    }
                    int last = builder.length();
                    if (last > 0) builder.deleteCharAt(last - 1);
                    chapterIds = builder.toString();
                }
            }

            ErrorReporter.requestPayOrder(getHostFragmentManager(), volleyTag, payMethod,
                    goodsId, identifier, goodsType, companyId, companyIdentifier, BaseApplication.instance.userInfo.userId,
                    periodGoods, goodsName, author, category, goodsCover, bookType, chapterIds, partWholeStatus, teamBuy);
        } else {
            hostActivity.showFeatureUnavailable();
        }
    }

    private void registerReceiver() {
        // The filter covers every action PayReceiver.onReceive handles. The receiver is
        // unregistered in onDestroy.
        payReceiver = new PayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PayReceiver.ACTION_PAY_READER_SUCCESS);
        filter.addAction(PayReceiver.ACTION_PAY_BOOK_SUCCESS);
        filter.addAction(PayReceiver.ACTION_PAY_SERIES_SUCCESS);
        filter.addAction(PayReceiver.ACTION_PAY_GET_BOOK_SUCCESS);
        filter.addAction(PayReceiver.ACTION_PAY_GET_SERIES_SUCCESS);
        filter.addAction(PayReceiver.ACTION_PAY_GET_INFO_FAIL);
        filter.addAction(PayReceiver.ACTION_PAY_GET_ORDER_INFO_SUCCESS);
        filter.addAction(PayReceiver.ACTION_PAY_GET_ORDER_INFO_FAIL);
        filter.addAction(PayReceiver.ACTION_PAY_PAY_SUCCESS);
        filter.addAction(PayReceiver.ACTION_PAY_PAY_CONFIRM);
        filter.addAction(PayReceiver.ACTION_PAY_PAY_FAIL);
        BroadcastHelper.registerReceiver(payReceiver, filter);
    }

    private void handleSeriesSuccess(Intent intent) {
        ContentPosition seriesData = (ContentPosition) intent.getSerializableExtra("KEY_WORKER_DATA");
        // The series is shown only if its state is valid and its charge type is payable. Anything
        // else ends in the load error.
        if (seriesData != null && BookTypes.isValidState(seriesData.location.state)
                && BookTypes.isPayableCharge(seriesData.location.chargeType)) {
            ChapterInfo series = seriesData.location;
            setGoodsInfo(series.name, series.cover, "", "", series);
        } else {
            showPayError();
        }
    }

    private void setGoodsInfo(String goodsName, String coverName, String author, String category, BookInfo bookInfo) {
        // The price is computed from the loaded info before the display fields are replaced.
        applyGoodsPrice(bookInfo);
        this.goodsName = goodsName;
        this.goodsCover = coverName;
        this.author = author;
        this.category = category;

        // take the loaded item's entry for the selected period, if it has one
        if (periodGoods != null) {
            // The match is by id, so the dialog keeps the user's chosen period but takes the
            // loaded item's data for it. When there is no match, the original periodGoods is kept.
            PeriodGoods findPeriod = ErrorReporter.findPeriodGoods(bookInfo, periodGoods.id);
            if (findPeriod != null) periodGoods = findPeriod;
        }

        bindGoodsInfo(bookInfo);
    }

    private FragmentManager getHostFragmentManager() {
        return hostActivity.getSupportFragmentManager();
    }

    /**
     * Closes the dialog, posts a LoginCancelEvent and shows the load-failed toast before telling
     * the callback.
     */
    final void showPayError() {
        resetContent();
        postPayDismissEvent();
        hostActivity.showToastRes(R.string.sts_13030);
        callback.onLoadFailed();
    }

    private void postPayDismissEvent() {
        EventBus.getDefault().post(new LoginCancelEvent());
    }

    private void showPayCancelToast() {
        hostActivity.showPayToastRes(R.string.sts_13033, true);
    }

    private void showPayFailToast() {
        hostActivity.showPayToastRes(R.string.sts_13035, false);
    }

    private void showPaySuccessToast() {
        hostActivity.showPayToastRes(R.string.sts_13027, true);
    }

    private void showPayFailed() {
        showErrorAndDismiss(-1);
    }

    /**
     * Used when payment needs the user's confirmation. An alert with a continue button is shown on
     * the host's manager, then ErrorReporter.dismissDialog runs and the buy buttons are enabled
     * again.
     */
    private void showPayConfirmDialog() {
        pendingPayEntity = null;
        Resources res = BaseApplication.instance.getResources();
        String paySuccessTips = res.getString(R.string.sts_13043);
        String enterApp = res.getString(R.string.sts_14028);
        DialogFragment alertDialogFragment = AlertDialogFragment
                .newInstance("ALERT_PAY_CONFIRM",
                        null, paySuccessTips, enterApp, null, true, true);
        FragmentManager fm = getHostFragmentManager();
        alertDialogFragment.show(fm, "ALERT_PAY_CONFIRM");
        ErrorReporter.dismissDialog(fm);
        enableLoginButtons();
    }

    private void disableLoginButtons() {
        loginMemberBuyButton.setClickable(false);
        guestBuyButton.setClickable(false);
    }

    private void enableLoginButtons() {
        loginMemberBuyButton.setClickable(true);
        guestBuyButton.setClickable(true);
    }

    /**
     * The tag groups this dialog's network requests so they can be cancelled in onDestroy. It survives
     * recreation, so the cancellation still reaches requests started earlier.
     */
    private void initVolleyTag(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            volleyTag = savedInstanceState.getString(KEY_VOLLEY_TAG);
        } else {
            // A millisecond timestamp, so dialogs opened at different moments get different tags.
            volleyTag = String.valueOf(System.currentTimeMillis());
        }
    }

    private boolean restoreArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // -1 marks a missing id or type. Id, type and periodGoods must all be present for the
            // arguments to count as valid.
            goodsId = bundle.getInt(KEY_ID, -1);
            goodsType = bundle.getInt(KEY_TYPE, -1);
            periodGoods = (PeriodGoods) bundle.getSerializable(KEY_PERIOD_GOODS);
            lessonList = (ArrayList<MediaItem2>) bundle.getSerializable(KEY_LESSON_LIST);
            partWholeStatus = bundle.getInt(KEY_PART_WHOLE_STATUS);
            teamBuy = bundle.getBoolean(KEY_TEAM_BUY);
            if (goodsId != -1 && goodsType != -1 && periodGoods != null) {
                // These fields are read only after the required ones have been checked. Strings
                // default to "" except author and category, which can stay null.
                bookType = bundle.getInt(KEY_BOOK_TYPE, -1);
                companyId = bundle.getInt(KEY_COMPANY_ID, -1);
                companyIdentifier = bundle.getString(KEY_COMPANY_IDENTIFIER, "");
                identifier = bundle.getString(KEY_IDENTIFIER, "");
                author = bundle.getString(KEY_AUTHOR);
                goodsName = bundle.getString(KEY_NAME, "");
                goodsCover = bundle.getString(KEY_COVER, "");
                category = bundle.getString(KEY_CATEGORY);
                return true;
            }
        }
        return false;
    }

    private void applyGoodsPrice(BookInfo info) {
        // The casts assume book types carry a Book and series types a ChapterInfo. Types that are
        // neither are priced at 0.
        if (BookTypes.isBook(info.type)) {
            if (info.periodGoods != null && partWholeStatus == 2) {
                // The per-lesson price is element 0 of the period prices, times the lesson count;
                // e.g. 2.5 for each of 4 lessons gives 10.0. lessonList must be non-null on this
                // path.
                price = ViewUtils.getPeriodPrices(info.periodGoods)[0] * lessonList.size();
            } else if (teamBuy) {
                if (info.periodGoods != null) {
                    price = info.periodGoods.teamBuyPrice;
                } else {
                    price = ViewUtils.getBookPrice((Book) info);
                }
            } else {
                price = ViewUtils.getBookPrice((Book) info);
            }
        } else if (BookTypes.isSeries(info.type)) {
            price = ((ChapterInfo) info).price;
        } else {
            price = 0;
        }
    }

    private void handleInfoFail(Intent intent) {
        // A missing extra reads as 0 and so counts as an error.
        int statusCode = intent.getIntExtra("API_RESULT", 0);

        switch (statusCode) {
            // Status 1215 is ignored, and the dialog stays as it is. Every other status shows the
            // load error.
            case 1215:
                break;
            default:
                showPayError();
                break;
        }
    }

    private void attachPayTaskListener() {
        // The PayTask is kept on the host's ShelfContentFragment rather than only in this
        // fragment. This instance takes it over as its listener, so a payment started before
        // recreation still reports here.
        ShelfContentFragment contentFragment = hostActivity.getDataHolder();
        if (contentFragment != null) {
            PayTask contentInfo = contentFragment.getContentInfo();
            if (contentInfo != null) {
                payTask = contentInfo;
                contentInfo.setListener(this);
            }
        }
    }

    private void startPayTask(Intent intent) {
        // The order comes from the broadcast if present, otherwise from the pending WeChat order,
        // which is consumed so it cannot start a second task.
        boolean isDuplicate = intent.getBooleanExtra(PayReceiver.KEY_IS_DUPLICATE, false);
        Order payEntity = (Order) intent.getSerializableExtra(PayReceiver.KEY_PAY_ENTITY);
        if (payEntity == null) {
            payEntity = pendingPayEntity;
            pendingPayEntity = null;
        }
        payTask = new PayTask(isDuplicate, payEntity);
        payTask.setListener(this);
        // Runs on the application's singleExecutor. The task is then stored on the
        // ShelfContentFragment so attachPayTaskListener can find it later.
        payTask.executeOnExecutor(BaseApplication.instance.singleExecutor);

        ShelfContentFragment contentFragment = hostActivity.getDataHolder();
        if (contentFragment != null) {
            contentFragment.setContentInfo(payTask);
        }
    }

    /**
     * Runs from onCreate when the arguments are invalid. Like showPayError it closes the dialog
     * and reports onLoadFailed, but it shows a different toast.
     */
    private void handleInitFailure() {
        resetContent();
        postPayDismissEvent();
        hostActivity.showToastRes(R.string.sts_14018);
        callback.onLoadFailed();
    }

    /**
     * Routes each registered broadcast action to its handler. Actions with no matching branch, and
     * a null action, are ignored.
     */
    class PayReceiver extends BroadcastReceiver {
        static final String KEY_IS_DUPLICATE = "KEY_IS_DUPLICATE";
        static final String KEY_PAY_ENTITY = "KEY_PAY_ENTITY";

        static final String ACTION_PAY_READER_SUCCESS = "viewer_book_pay_success";
        static final String ACTION_PAY_BOOK_SUCCESS = "book_pay_success";
        static final String ACTION_PAY_SERIES_SUCCESS = "series_pay_success";

        static final String ACTION_PAY_GET_BOOK_SUCCESS = "pay_frag_get_book_success";
        static final String ACTION_PAY_GET_SERIES_SUCCESS = "pay_frag_get_series_success";
        static final String ACTION_PAY_GET_INFO_FAIL = "pay_frag_get_info_fail";
        static final String ACTION_PAY_PAY_SUCCESS = "PAY_BC_PAY_SUCCESS";
        static final String ACTION_PAY_PAY_FAIL = "PAY_BC_PAY_FAIL";
        static final String ACTION_PAY_PAY_CONFIRM = "PAY_BC_PAY_CONFIRM";

        static final String ACTION_PAY_GET_ORDER_INFO_SUCCESS = "PAY_BC_GET_ORDER_INFO_SUCCESS";
        static final String ACTION_PAY_GET_ORDER_INFO_FAIL = "PAY_BC_GET_ORDER_INFO_FAIL";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (action.equals(ACTION_PAY_GET_SERIES_SUCCESS)) {
                handleSeriesSuccess(intent);
            } else if (action.equals(ACTION_PAY_GET_BOOK_SUCCESS)) {
                handlePayOrderSuccess(intent);
            } else if (action.equals(ACTION_PAY_GET_INFO_FAIL)) {
                handleInfoFail(intent);
            } else if (action.equals(ACTION_PAY_GET_ORDER_INFO_SUCCESS)) {
                handlePayEntityIntent(intent);
            } else if (action.equals(ACTION_PAY_GET_ORDER_INFO_FAIL)) {
                int msgId = -1;
                // Error code 4013 gets its own message s0079. Every other code, including a
                // missing extra read as -1, gets the generic fail toast.
                int code = intent.getIntExtra("KEY_WORKER_ERROR_CODE", -1);
                if (code == 4013)
                    msgId = R.string.s0079;
                showErrorAndDismiss(msgId);
            } else if (action.equals(ACTION_PAY_PAY_SUCCESS)) {
                startPayTask(intent);
            } else if (action.equals(ACTION_PAY_PAY_CONFIRM)) {
                showPayConfirmDialog();
            } else if (action.equals(ACTION_PAY_PAY_FAIL)) {
                showPayFailed();
            } else if ((action.equals(ACTION_PAY_BOOK_SUCCESS) ||
                    action.equals(ACTION_PAY_SERIES_SUCCESS) ||
                    action.equals(ACTION_PAY_READER_SUCCESS)) && !payRecorded) {
                resetContent();
                callback.onPaySuccess2();
                payRecorded = true;
            }
        }
    }

    private void handlePayEntityIntent(Intent intent) {
        Order payEntity = (Order) intent.getSerializableExtra(PayReceiver.KEY_PAY_ENTITY);
        if (payEntity != null) {
            // The dialog from ErrorReporter is dismissed before pay() starts the chosen payment
            // path.
            ErrorReporter.dismissDialog(getHostFragmentManager());
            pay(payEntity);
        } else {
            showPayFailed();
        }
    }

    private void handlePayOrderSuccess(Intent intent) {
        BookDetailData workerData = (BookDetailData) intent.getSerializableExtra("KEY_WORKER_DATA");
        if (workerData != null) {
            Book book = workerData.book;
            // displayStyle 3 is always shown. displayStyle 2 is shown only for a logged-in user
            // whose type is not 2. Other styles, null data and no user all fall through to the
            // load error.
            if (book.displayStyle == 3) {
                setGoodsInfo(book.name, book.cover, book.author, workerData.category, book);
                return;
            } else if (book.displayStyle == 2 &&
                    BaseApplication.instance.userInfo != null && BaseApplication.instance.userInfo.userType != 2) {
                setGoodsInfo(book.name, book.cover, book.author, workerData.category, book);
                return;
            }
        }

        showPayError();
    }


    private void resetContent() {
        // The pay state is cleared before dismiss, so the shared ShelfContentFragment keeps no
        // PayTask after the dialog closes.
        clearPayState();
        dismiss();
    }

    public void setCallback(PayDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPayFinished(boolean success, Order payEntity) {
        clearPayState();
        if (success) {
            showPaySuccessToast();
        } else {
            showPayCancelToast();
        }

        ErrorReporter.dismissDialog(getHostFragmentManager());
        enableLoginButtons();

        if (payEntity != null) {
            // For orderType 3 a BackgroundCallback runs on the thread pool, and any exception it
            // throws is swallowed. The result broadcast is sent only when payEntity is non-null.
            if (payEntity.orderType == 3) {
                BaseApplication.instance.threadPool.execute(() -> {
                    try {
                        NetworkUtils.runOnNetwork(new BackgroundCallback(this));
                    } catch (Exception e) {
                        // ignored
                    }
                });
            }
            BroadcastHelper.sendPayResult(payEntity.itemId, payEntity.itemType, payEntity.itemExtra);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
        // hostActivity is the base for every toast, the fragment manager and the
        // ShelfContentFragment lookup. onDetach sets it back to null.
        hostActivity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reattaches to a PayTask still held by the ShelfContentFragment once the activity exists.
        attachPayTaskListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is DialogFragment.STYLE_NO_TITLE. Retaining the instance keeps fields such as
        // payTask and wxApi across configuration changes.
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        setRetainInstance(true);

        initVolleyTag(savedInstanceState);

        boolean argIsOk = restoreArguments();

        // Goods count as VIP only when both the goods type and the book type are VIP. isVipGoods
        // is computed even when the arguments are invalid.
        isVipGoods = BookTypes.isVip(goodsType) && BookTypes.isVip(bookType);

        if (argIsOk) {
            // Passed to the info parsers so they know whether the dialog was opened outside a
            // viewer activity.
            notInViewer = !(hostActivity instanceof BaseViewerActivity);

            wxAvailable = LoginConfig.isWxLoginEnabled();

            // wxApi stays null when WeChat is disabled, so payByWeChat then shows the load error.
            if (wxAvailable) {
                wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, null);
                wxApi.registerApp("-1");
            }

            // The receiver is registered only on successful init. It is unregistered in onDestroy
            // together with cancellation of the tagged requests.
            registerReceiver();
        } else {
            handleInitFailure();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VOLLEY_TAG, volleyTag);
        outState.putInt(KEY_PAY_METHOD_INDEX, payMethodIndex);
        // The running task loses this instance as listener, so it cannot call into a fragment
        // whose state is saved. onStart or onActivityCreated attach it again.
        if (payTask != null) {
            payTask.setListener(null);
            payTask = null;
        }

        // These are the values restoreState reads back. The price is saved too, so a recreated
        // dialog shows it without recomputing.
        outState.putString(KEY_RESTORE_NAME, goodsName);
        outState.putString(KEY_RESTORE_COVER, goodsCover);
        outState.putString(KEY_RESTORE_AUTHOR, author);
        outState.putString(KEY_RESTORE_CATEGORY, category);
        outState.putDouble(KEY_RESTORE_PRICE, price);
        outState.putSerializable(KEY_PERIOD_GOODS, periodGoods);
    }

    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(payReceiver);
        // Cancels every request made with this dialog's tag, including those from an earlier
        // instance that shared the restored tag.
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        super.onDestroy();
    }

    /**
     * Packs every argument into the Bundle that restoreArguments reads in onCreate. id, type and
     * periodGoods must be valid, or the dialog fails at creation. setCallback must also be called
     * before the dialog is shown, because error paths call the callback without a null check.
     */
    public static PayDialogFragment newInstance(int id, int type, int bookType, int companyId,
                                                String companyIdentifier, String identifier, String name, String cover,
                                                PeriodGoods periodGoods, String author, String category,
                                                ArrayList<MediaItem2> lessonList,
                                                int partWholeStatus, boolean teamBuy) {
        PayDialogFragment f = new PayDialogFragment();

        Bundle b = new Bundle();

        b.putInt(KEY_ID, id);
        b.putInt(KEY_TYPE, type);

        b.putInt(KEY_BOOK_TYPE, bookType);
        b.putInt(KEY_COMPANY_ID, companyId);
        b.putString(KEY_COMPANY_IDENTIFIER, companyIdentifier);
        b.putString(KEY_IDENTIFIER, identifier);
        b.putString(KEY_NAME, name);
        b.putString(KEY_COVER, cover);

        b.putSerializable(KEY_PERIOD_GOODS, periodGoods);

        b.putString(KEY_AUTHOR, author);
        b.putString(KEY_CATEGORY, category);

        b.putSerializable(KEY_LESSON_LIST, lessonList);

        b.putInt(KEY_PART_WHOLE_STATUS, partWholeStatus);
        b.putBoolean(KEY_TEAM_BUY, teamBuy);

        f.setArguments(b);
        return f;
    }

    /**
     * onDismiss follows the close button, onLoginBuy the member button in login mode,
     * onPaySuccess2 the first pay-success broadcast, and onLoadFailed any load or init error.
     */
    public interface PayDialogCallback {
        void onDismiss();
        void onLoginBuy();
        void onPaySuccess2();
        void onLoadFailed();
    }
}
