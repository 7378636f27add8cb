/*
 * Shows the screen at the end of a course card sequence, with close, next, return and share
 * actions. onCreate reads the title, course id, user id and background colour from the arguments.
 * onCreateView then loads the course Book on an IO thread and binds the title, share description,
 * thumbnail URL and share buttons on the main thread. Each share button records a statistic,
 * stores the chosen scene and, if the network is up, requests a share URL on the application
 * thread pool. The URL arrives as a ShareUrlEvent: scenes 0 and 1 send a webpage message through
 * the WeChat SDK, and scene 2 copies the link to the clipboard. EventBus registration and the load
 * subscription last only as long as the view.
 */
package com.bravano.vvportal.course.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.share.ShareFailEvent;
import com.bravano.vvportal.share.ShareSuccessEvent;
import com.bravano.vvportal.share.ShareUrlEvent;
import com.bravano.vvportal.helper.LogUtil;
import com.bravano.vvportal.helper.ShareDescHelper;
import com.bravano.vvportal.image.ImageHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.network.ResponseCallback;
import com.bravano.vvportal.point.PointIntentService;
import com.bravano.vvportal.bookopen.LoginConfig;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class CourseCardFinishFragment extends BaseFragment {

    @BindView(R.id.iv_wx_friend)
    View ivWXFriend;
    @BindView(R.id.tv_wx_friend)
    View tvWXFriend;
    @BindView(R.id.iv_wx_group)
    View ivWXGroup;
    @BindView(R.id.tv_wx_group)
    View tvWXGroup;
    @BindView(R.id.gsp_share)
    Group groupShare;
    @BindView(R.id.tv_course_card_finish_name)
    TextView tvTitle;

    private Unbinder unbinder;

    /**
     * Created in onCreateView and cleared in onDestroyView, so it holds at most the single load
     * started for the current view.
     */
    private CompositeDisposable disposables;

    private String title;
    private int courseId;
    private int bgColor;
    private long userId;

    // 0: 微信好友, 1: 微信朋友圈, 2: 复制链接
    private int shareScene;

    /**
     * Assigned in onAttachContext. Toasts and the close, next and return actions go through it.
     */
    private CourseCardActivity activity;
    /**
     * Created only in bindCourseInfo when sharing and WeChat are both enabled. In every other case
     * the WeChat buttons are hidden or the whole share group is gone.
     */
    private IWXAPI wxApi;
    private Book courseInfo;
    private String shareThumbUrl;
    /**
     * Set in bindCourseInfo and cut to at most 100 characters there.
     */
    private String shareDesc;

    private void doShare() {
        // When offline, the activity's unavailable notice is shown and no request is made. The
        // statistic has already been logged by the click handler.
        if(!NetworkUtils.isNetworkAvailable()) {
            activity.showFeatureUnavailable();
            return;
        }

        // The request runs off the main thread. Its outcome reaches this fragment through EventBus
        // events handled on the main thread.
        BaseApplication.instance.threadPool.execute(this::requestShareUrl);
    }

    private void requestShareUrl() {
        try {
            // The callback's onResponse only logs the result. The URL used for sharing is the one
            // carried by ShareUrlEvent in onShareUrlSuccess.
            NetworkUtils.getShareUrl(false, -1, -1, 1, courseInfo.itemType, courseInfo.id, courseInfo.identifier, courseInfo.name, "COURSE_FINISH_TAG", new ResponseCallback() {
                @Override
                public void onResponse(String result, Map<String, String> otherInfo) {
                    LogUtil.info(result);
                }

                @Override
                public void onError(Throwable error) {
                    // onError and the catch below both call showShareFailed, which uses the
                    // activity's toast method even though this may not be the main thread.
                    showShareFailed();
                }
            });
        } catch (Exception e) {
            showShareFailed();
            e.printStackTrace();
        }
    }

    private void loadCourseInfo() {
        // Both connections are opened because getBook reads from both databases; both are
        // closed in finally even if loading throws.
        DbConnection dbcon2 = CourseDatabase.getInstance().openConnection();
        DatabaseConnection dbcon = DatabaseManager.getInstance().openConnection();
        try {
            // If getBook throws, courseInfo stays null, and bindCourseInfo then only sets the
            // title.
            courseInfo = BookDao.getInstance().getBook(dbcon, dbcon2, courseId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CourseDatabase.getInstance().close();
            DatabaseManager.getInstance().close();
        }
    }

    private void bindCourseInfo() {
        // The title comes from the arguments, so it is shown even when the course failed to load.
        ViewUtils.setText(tvTitle, title);
        if(courseInfo != null) {
            shareDesc = ShareDescHelper.getShareDesc(courseInfo);
            // For example, a 150-character description keeps its first 100 characters and a
            // 60-character one is left unchanged.
            if(shareDesc.length() > 100) {
                shareDesc = shareDesc.substring(0, 100);
            }
            shareThumbUrl = ImageHelper.getItemImageUrl(courseInfo);
            // With sharing disabled, the method returns before any WeChat setup, so wxApi stays
            // null.
            if(!courseInfo.isShareEnabled()) {
                groupShare.setVisibility(View.GONE);
                return;
            }
            groupShare.setVisibility(View.VISIBLE);
            if(LoginConfig.isWeixinEnabled()) {
                // Registers the app with the WeChat SDK so that sendReq in shareToWeixin can reach
                // the WeChat app.
                wxApi = WXAPIFactory.createWXAPI(BaseApplication.instance, "YOUR_WX_APP_ID", true);
                wxApi.registerApp("YOUR_WX_APP_ID");
            } else {
                // Only the WeChat icons and labels are hidden. The copy-link action in the share
                // group stays visible.
                ivWXFriend.setVisibility(View.GONE);
                tvWXFriend.setVisibility(View.GONE);

                ivWXGroup.setVisibility(View.GONE);
                tvWXGroup.setVisibility(View.GONE);
            }
        }
    }

    private void showShareFailed() {
        activity.showToastRes(R.string.sts_19030);
    }

    private void showShareSuccess() {
        activity.showToastRes(R.string.sts_19029);
    }

    /**
     * userId is passed as a String and parsed to long in onCreate; args use the keys "1" to "4".
     */
    public static CourseCardFinishFragment newInstance(String title, int courseId, String userId, int bgColor) {
        Bundle args = new Bundle();

        args.putString("1", title);
        args.putInt("2", courseId);
        args.putString("3", userId);
        args.putInt("4", bgColor);

        CourseCardFinishFragment fragment = new CourseCardFinishFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void shareToWeixin(int type, String textUrl) {
        // 判断手机是否安装微信
        if (!this.wxApi.isWXAppInstalled()) {
            activity.showToastRes(R.string.sts_13053);
            return;
        }

        WXWebpageObject textObj = new WXWebpageObject();
        // url
        textObj.webpageUrl = textUrl;
        WXMediaMessage msg = new WXMediaMessage(textObj);
        // 标题
        msg.title = courseInfo.name;
        // 描述
        msg.description = shareDesc;

        // The thumbnail is optional. If loading returns null, the message is sent without one.
        Bitmap thumbBmp = LoginConfig.loadThumbBitmap(shareThumbUrl);
        if (thumbBmp != null) {
            msg.setThumbImage(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A random UUID with the current time appended, giving each request its own transaction
        // string.
        req.transaction = buildTransactionId(UUID.randomUUID().toString());
        req.message = msg;
        // Type 0 goes to a chat session. Any other value, which is 1 here, goes to the timeline.
        if (type == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // These application flags are set before sendReq, so they are already in place when
        // control passes to WeChat.
        BaseApplication.instance.appMode = 1;
        BaseApplication.instance.wxResponded = true;
        this.wxApi.sendReq(req);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_card_finish, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        disposables = new CompositeDisposable();

        // The root view consumes every touch that reaches it, so those touches go no further.
        rootView.setOnTouchListener((v, event) -> true);

        // bgColor is read in onCreate, which runs before onCreateView, so the argument colour is
        // already available here.
        rootView.setBackgroundColor(bgColor);

        // Registered here and unregistered in onDestroyView so share events reach only a live view.
        EventBus.getDefault().register(this);

        // Course data is loaded on an IO thread and bound on the main thread; the subscription is
        // disposed in onDestroyView.
        disposables.add(Completable.create(emitter -> {
            loadCourseInfo();
            emitter.onComplete();
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::bindCourseInfo
                , LogFiles::logError
        ));
        return rootView;
    }

    @Override
    protected void onAttachContext(Context context) {
        activity = (CourseCardActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default: a null title, course id 0, user id 0
        // and colour 0.
        Bundle args = getArguments();
        if(args != null) {
            title = args.getString("1");
            courseId = args.getInt("2");
            bgColor = args.getInt("4");

            try {
                // For example, "abc" throws NumberFormatException and a missing value throws
                // NullPointerException from requireNonNull. Both are caught, and userId stays 0.
                userId = Long.parseLong(Objects.requireNonNull(args.getString("3")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @OnClick(R.id.btn_share_weixin_fri)
    public void clickWeixinFriend() {
        if(!ClickGuard.isFastClick()) {
            // shareScene is stored before the request because onShareUrlSuccess reads it later to
            // decide what to do with the URL.
            shareScene = 0;
            StatisticLogger.logShare(courseInfo.id, courseInfo.companyId, 0, userId, 301, 1, courseInfo.itemType);
            PointIntentService.startAction(1, 0L);
            doShare();
        }
    }

    @OnClick(R.id.btn_share_weixin_group)
    public void clickWeixinGroup() {
        if(!ClickGuard.isFastClick()) {
            shareScene = 1;
            StatisticLogger.logShare(courseInfo.id, courseInfo.companyId, 0, userId, 301, 1, courseInfo.itemType);
            PointIntentService.startAction(1, 0L);
            doShare();
        }
    }

    @OnClick(R.id.tv_share_link)
    public void clickCopyLink() {
        if(!ClickGuard.isFastClick()) {
            shareScene = 2;
            // Copying the link logs code 304, whereas both WeChat buttons log 301.
            StatisticLogger.logShare(courseInfo.id, courseInfo.companyId, 0, userId, 304, 1, courseInfo.itemType);
            PointIntentService.startAction(1, 0L);
            doShare();
        }
    }

    public String buildTransactionId(String type) {
        // Appends the current milliseconds to type. For example, type "x" at time 1234 gives
        // "x1234", and a null type gives "1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btn_course_card_finish_cancel)
    public void onCloseClick() {
        activity.closeCard();
    }

    @OnClick(R.id.btn_course_card_finish_next)
    public void onNextClick() {
        activity.goNext();
    }

    @OnClick(R.id.btn_card_finish_return)
    public void onReturnClick() {
        activity.goBack();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareSuccess(ShareSuccessEvent event) {
        showShareSuccess();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlFail(ShareFailEvent event) {
        showShareFailed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShareUrlSuccess(ShareUrlEvent eventUrl) {
        String url = eventUrl.url;
        // A scene value other than 0, 1 or 2 falls through the switch, so the URL is ignored.
        switch (shareScene) {
            case 0:
            case 1:
                shareToWeixin(shareScene, eventUrl.url);
                break;
            case 2:
                // The clip's label is the copy_link string and its text is the share URL. A toast
                // then confirms the copy.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText(getResources().getString(R.string.copy_link), eventUrl.url);
                cm.setPrimaryClip(data);

                activity.showToastRes(R.string.sts_19035);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering and clearing the disposables before unbind means no event handler and no
        // pending bindCourseInfo can touch views after they are released.
        EventBus.getDefault().unregister(this);
        disposables.clear();
        unbinder.unbind();
        super.onDestroyView();
    }
}
