/*
 * Shows a pull-to-refreshable list of message items and acts on taps that the adapter reports
 * through the MessageActionListener methods. A load starts in loadMessages, which sends
 * ApiRequest.getPersonalMessages tagged with volleyTag and request flag 81. The outcome comes back
 * as a MessageEvent on the main thread through EventBus: onGetMessage passes a success to
 * ApiRequest.parsePersonalMessages and a failure to onLoadFailed. The list reaches the adapter
 * only when a per_return_msg broadcast carrying it arrives at MessageReceiver. The receiver lives
 * from onCreate to onDestroy and the EventBus subscription from onCreateView to onDestroyView,
 * while volleyTag both tags requests and marks this instance's own decrease_msg_count broadcasts.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.activity.BaseShelfActivity;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.recycler.BannerItemAnimator;
import com.bravano.vvportal.adapter.message.MessageAdapter;
import com.bravano.vvportal.callback.FragmentCallback;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.DbOperations;
import com.bravano.vvportal.fragment.loader.BaseFragment;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.ContentItem;
import com.bravano.vvportal.model.UserInfo;
import com.bravano.vvportal.multimedia.video.TouchHelperView;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.recyclerview.viewholder.MessageViewHolder.MessageActionListener;
import com.bravano.vvportal.recyclerview.viewholder.NoPurchaseHolder.HeightProvider;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.vip.VIPFragment;
import com.bravano.vvportal.network.ApiRequest;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.bookopen.MessageEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements MessageActionListener, HeightProvider {
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so it spans the fragment's
     * lifetime rather than only the view's.
     */
    private MessageReceiver receiver;
    /**
     * Set in onAttachContext and cleared in onDetach; most handlers below dereference it without a
     * null check.
     */
    private BaseAppActivity activity;

    /**
     * Tags this fragment's requests for cancelRequestByTag and lets onDecreaseMsgCount tell its
     * own broadcasts from those of other instances; kept across recreation through the saved
     * state.
     */
    private String volleyTag;
    private PopupFragmentTitle titleBar;
    private TouchHelperView touchLayer;

    private LinearLayoutManager layoutManager;

    private View rootView;

    private SmartRefreshLayout refreshLayout;

    private FragmentCallback callback;

    /**
     * Read from the arguments in onCreate (false if absent); refreshAfterPayment uses it to choose
     * between refreshing the host shelf directly and sending a shelf-refresh broadcast.
     */
    private boolean independent;
    /**
     * The first load passes its negation as forceRefresh, so true gives loadMessages(false, false)
     * and false gives loadMessages(true, false).
     */
    private boolean forceGetData;

    /**
     * Does nothing when no callback has been set through setCallback.
     */
    private void notifyHostBack() {
        if (callback != null) {
            callback.onFragmentBack();
        }
    }

    /**
     * Goes through LocalBroadcastManager with WHETHER_SCROLL_RV set to false; onPerReturnMsg reads
     * an extra of the same name to decide whether to scroll.
     */
    private void sendGetMessageBroadcast() {
        Intent intent = new Intent("per_get_msg");
        intent.putExtra("WHETHER_SCROLL_RV", false);
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(intent);
    }

    /**
     * Every one of the 13 actions added here has a case in MessageReceiver.onReceive, so an action
     * added here also needs a case there to have any effect.
     */
    private void registerReceiver() {
        receiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("personal_message_message_success");
        intentFilter.addAction("personal_message_message_fail");
        intentFilter.addAction("per_return_msg");
        intentFilter.addAction("activate_fail");
        intentFilter.addAction("activate_success");
        intentFilter.addAction("update_item_success");
        intentFilter.addAction("update_item_list_success");
        intentFilter.addAction("book_pay_success");
        intentFilter.addAction("series_pay_success");
        intentFilter.addAction("has_got_purchase");
        intentFilter.addAction("decrease_msg_count");
        intentFilter.addAction("global_login_notify");
        intentFilter.addAction("logout_success");

        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    private void sendGetMsgCountBroadcast() {
        BroadcastHelper.sendBroadcast(new Intent("get_msg_count"));
    }

    /**
     * Runs on both the success path (onPerReturnMsg) and the failure path (onLoadFailed), so the
     * refresh indicator stops either way.
     */
    private void finishRefreshing() {
        refreshLayout.finishRefresh();
    }


    /**
     * Needs bindViews to have run and activity to be set, since it dereferences the bound views
     * and the host right away.
     */
    private void setupViews() {
        titleBar.setPTFReturnCallback(this::notifyHostBack);
        titleBar.setHighlightStyle(activity instanceof MicroLibActivity, activity.getThemeColor());

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(getActivity(), this, this);
        recyclerView.setItemAnimator(new BannerItemAnimator());
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableLoadMore(false);
        // A pull passes fromMore as true, so a failed pull also shows the feature-unavailable
        // message, while the first load in onCreateView fails silently.
        refreshLayout.setOnRefreshListener(layout -> loadMessages(false, true));

        // remembers the list position while scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastCompletelyVisibleItemPosition returns -1 when no item is fully visible,
                // and that value is stored too; refreshForScroll later scrolls back to the stored
                // position.
                if (layoutManager != null)
                    setScrollPosition(layoutManager.findLastCompletelyVisibleItemPosition());
            }
        });

        // Swipes on the touch layer act only when the host is a BookStoreActivity; with any other
        // host they are ignored.
        touchLayer.setCallback(new TouchHelperView.SwipeListener() {
            @Override
            public void onSwipeDown() {
                if (activity instanceof BookStoreActivity) {
                    ((BookStoreActivity) activity).showMediaCtlFragment();
                }
            }

            @Override
            public void onSwipeUp() {
                if (activity instanceof BookStoreActivity)
                    ((BookStoreActivity) activity).removeMediaCtlFragment();
            }
        });
    }

    /**
     * With independent set and a BaseShelfActivity host it closes through the callback and
     * refreshes that shelf; with independent set and any other host it does nothing; otherwise it
     * only sends a shelf-refresh broadcast.
     */
    private void refreshAfterPayment() {
        if (independent) {
            if (activity instanceof BaseShelfActivity) {
                notifyHostBack();
                BaseShelfActivity shelfActivity = (BaseShelfActivity) activity;
                shelfActivity.refreshShelf(!shelfActivity.computeOrientation(), false, false);
            }
        } else {
            BroadcastHelper.sendShelfRefresh(false);
        }
    }

    private void loadMessages(boolean forceRefresh, boolean fromMore) {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            int userId = userInfo.id;
            int orgId = userInfo.orgId;
            // A request is sent only when a user is logged in and the network is available; if
            // either check fails, onLoadFailed runs at once.
            if (NetworkUtils.isNetworkAvailable()) {
                // 81 is the request flag of the personal message list
                ApiRequest.getPersonalMessages(forceRefresh, userId, volleyTag, fromMore, 81, true, orgId);
                // Returning skips onLoadFailed; the outcome arrives later in onGetMessage, which
                // only accepts the same request code 81, so both values must change together.
                return;
            }
        }
        onLoadFailed(fromMore);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);
        // The tag has to be set before loadMessages below, since the request is tagged with it and
        // cancelled by it in onDestroy.
        restoreVolleyTag(savedInstanceState);
        bindViews(rootView);
        setupViews();
        sendGetMessageBroadcast();
        loadMessages(!forceGetData, false);

        // Returning true consumes every touch that reaches the root view, so it is not passed
        // further up.
        rootView.setOnTouchListener((v, event) -> true);

        // Registration comes after the views are bound, because onGetMessage may call
        // onLoadFailed, which touches refreshLayout. It is balanced by the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        return rootView;
    }

    /**
     * A restored tag keeps the same request tag across recreation, so cancelRequestByTag in onDestroy
     * still reaches requests started before.
     */
    private void restoreVolleyTag(Bundle bundle) {
        // With a saved bundle the stored tag is reused, or null if the key is missing; otherwise a
        // new tag is the class name followed by the current millisecond clock value, which keeps
        // instances apart.
        volleyTag = bundle != null ? bundle.getString("KEY_FRAG_VOLLEY_TAG") : MessageFragment.class.getSimpleName() + System.currentTimeMillis();
    }


    /**
     * The refresh indicator always stops; the message appears only for loads marked fromMore, such
     * as a pull or a personal_message_message_fail broadcast.
     */
    private void onLoadFailed(boolean fromMore) {
        finishRefreshing();
        if (fromMore)
            activity.showFeatureUnavailable();
    }

    @Override
    public void onMoreClick() {
        VIPFragment.showVIPCenterDefault(activity.getSupportFragmentManager());
    }

    /**
     * Does nothing without a logged-in user; otherwise it updates the local record, posts the read
     * state in the background, and refreshes the tapped row.
     */
    @Override
    public void onItemAction(int position, ContentItem item) {
        UserInfo userInfo = BaseApplication.instance.userInfo;
        if (userInfo != null) {
            int userId = userInfo.id;
            DbOperations.updateRecordAsync(item.messageId, userId);
            // The network call runs on the application thread pool, off the main thread; any
            // exception is only logged, so a failed post leaves the local update in place.
            BaseApplication.instance.threadPool.execute(() -> {
                try {
                    NetworkUtils.postMessageRead(item.messageId);
                } catch (Exception e) {
                    LogFiles.logError(e);
                }
            });
            // Only items with actionType 1 lower the message count; other types still get the
            // local and server updates.
            if (item.actionType == 1)
                sendDecreaseMsgCount(position);
            adapter.updateItem(position);
        }
    }

    /**
     * Carries volleyTag and the position so that other message fragments can update the same row
     * while this one ignores its own broadcast.
     */
    private void sendDecreaseMsgCount(int position) {
        Intent intent = new Intent("decrease_msg_count");
        intent.putExtra("MESSAGE_FRAGMENT_TAG", volleyTag);
        intent.putExtra("MESSAGE_FRAGMENT_POSITION", position);
        BroadcastHelper.sendBroadcast(intent);
    }

    @Override
    public void onPrimaryAction(ContentItem item) {
        // With the network available but no attachment nothing happens; without a network the
        // feature-unavailable message appears.
        if (NetworkUtils.isNetworkAvailable()) {
            if (item.attachment != null)
                activity.openBook(item.attachment, "");
        } else
            activity.showFeatureUnavailable();
    }

    @Override
    public void onDownloadRequired(ContentItem item) {
        activity.openUrl(item.extra);
    }

    @Override
    public void onReadRequired(ContentItem item) {
        // Acts only with a BaseShelfActivity host and expects item.attachment and
        // BaseApplication.instance.userInfo to be non-null here.
        if (activity instanceof BaseShelfActivity) {
            BaseShelfActivity shelfActivity = (BaseShelfActivity) activity;
            shelfActivity.showSeriesDialog(item.attachment.id, item.attachment.getCategory());
            int userId = BaseApplication.instance.userInfo.id;
            DbOperations.saveRecordAsync(userId, item.attachment.id, 2, item.attachment.companyId, item.attachment.companyIdentifier, item.attachment.identifier, null);
        }
    }

    @Override
    public void onExtraAction(ContentItem item) {
        String extra = item.payload;
        // payload holds "<paperId>&qiuheti&<name>"
        String[] s = extra.split("&qiuheti&");
        // Exactly two non-empty parts are required: "12&qiuheti&Sheet" gives paperId 12 and name
        // Sheet, while a payload without the separator splits into one part and is ignored.
        if (s.length == 2) {
            try {
                if (!TextUtils.isEmpty(s[0]) && !TextUtils.isEmpty(s[1])) {
                    int paperId = Integer.parseInt(s[0]);
                    String answerSheetName = s[1];
                    // item.extra must also hold an integer; a NumberFormatException from this or
                    // from paperId is logged and nothing opens.
                    int bookId = Integer.parseInt(item.extra);
                    activity.openBrowserWithParams(answerSheetName, bookId, paperId);
                }
            } catch (NumberFormatException e) {
                LogFiles.logError(e);
            }
        }
    }

    @Override
    public void onLoginRequired(ContentItem item) {
        activity.showLoginPrompt();
    }

    @Override
    public void onAccessoryRequired(ContentItem item) {
        BookInfo bookInfo = item.attachment;
        // The attachment must be a Book at runtime for this cast to succeed.
        Book book = (Book) bookInfo;
        BookManager.getInstance().openBookItem(activity, book);
    }

    private void bindViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.srl_message);
        recyclerView = rootView.findViewById(R.id.rv_message);
        titleBar = rootView.findViewById(R.id.pft_message);
        touchLayer = rootView.findViewById(R.id.touch_layer_message);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BaseAppActivity for this cast to succeed.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists, so broadcasts can arrive between onCreate and
        // onCreateView.
        registerReceiver();
        Bundle bundle = getArguments();
        // Without arguments both flags stay false.
        if (bundle != null) {
            independent = bundle.getBoolean("KEY_INDEPENDENT");
            forceGetData = bundle.getBoolean("KEY_WHETHER_FORCE_GET_DATA");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by restoreVolleyTag when the fragment is recreated.
        outState.putString("KEY_FRAG_VOLLEY_TAG", volleyTag);
    }

    /**
     * Pending requests are cancelled and the receiver registered in onCreate is removed before the view
     * goes away.
     */
    @Override
    public void onDestroy() {
        BaseApplication.instance.cancelRequestByTag(volleyTag);
        BroadcastHelper.unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Balances the register in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        activity = null;
        super.onDetach();
    }

    /**
     * A null callback is allowed; notifyHostBack checks for it.
     */
    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The two flags travel in the arguments and are read back in onCreate.
     */
    public static MessageFragment newInstance(boolean independent, boolean forceGetData) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INDEPENDENT", independent);
        bundle.putBoolean("KEY_WHETHER_FORCE_GET_DATA", forceGetData);
        MessageFragment messageFragment = new MessageFragment();
        messageFragment.setArguments(bundle);
        return messageFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(MessageEvent event) {
        // Events carrying other request codes are ignored, since they belong to other subscribers
        // on the same bus.
        if (event.requestCode == 81) {
            if (event.success)
                ApiRequest.parsePersonalMessages(event.response, event.requestCode, event.params, event.volleyTag, event.extraValue);
            else {
                onLoadFailed(event.fromMore);
            }
        }
    }

    @Override
    public int getListHeight() {
        // Reads the root view's current height, which is 0 until the view has been laid out.
        return rootView.getHeight();
    }

    private void showActivateError(Intent intent) {
        // A missing extra reads as 0 and shows the default toast; code 4005 and code 5002 each
        // have their own toast, and 1215 shows nothing.
        int code = intent.getIntExtra("API_RESULT", 0);
        if (code == 4005)
            activity.showToast(R.string.sts_13027);
        else if (code == 5002)
            activity.showToast(R.string.sts_16008);
        else if (code == 1215)
            return;
        else
            activity.showToast(R.string.sts_16007);
    }

    private void refreshForScroll(boolean scrollFlag) {
        // Scrolls when either the broadcast asked for it or the inherited needScroll flag is set,
        // placing the stored position at offset 0 from the top.
        if (scrollFlag || needScroll)
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(getScrollPosition(), 0);
    }

    /**
     * The sender already updated its own row in onItemAction. Only other instances with a
     * different tag need to update the same position. A missing position reads as -1 and is
     * ignored.
     */
    private void onDecreaseMsgCount(Intent intent) {
        String tag = intent.getStringExtra("MESSAGE_FRAGMENT_TAG");
        int position = intent.getIntExtra("MESSAGE_FRAGMENT_POSITION", -1);
        // only react to decreases sent by other message fragments
        if (!TextUtils.equals(tag, volleyTag) && position != -1)
            adapter.updateItem(position);
    }

    /**
     * Inner class, so every case works on this fragment's adapter, views and activity.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "personal_message_message_success":
                        onMessageSent(intent);
                        break;
                    case "personal_message_message_fail":
                        onLoadFailed(true);
                        break;
                    case "per_return_msg":
                        onPerReturnMsg(intent);
                        break;
                    case "activate_fail":
                        showActivateError(intent);
                        break;
                    case "activate_success":
                        activity.showToast(R.string.sts_16005);
                        // falls through: refresh after the toast
                    case "book_pay_success":
                    case "series_pay_success":
                        refreshAfterPayment();
                        break;
                    case "update_item_success":
                    case "update_item_list_success":
                        // The extra defaults to false, so an update broadcast without it reloads
                        // the messages.
                        if (intent.getBooleanExtra("UPDATE_ITEM_LIST_SUCCESS_NOT_REFRESH_VIEW", false))
                            break;
                        // falls through: reload the messages
                    case "global_login_notify":
                    case "logout_success":
                    case "has_got_purchase":
                        // A reload happens by sending per_get_msg again rather than by calling
                        // loadMessages directly.
                        sendGetMessageBroadcast();
                        break;
                    case "decrease_msg_count":
                        onDecreaseMsgCount(intent);
                        break;
                }
            }
        }
    }

    private void onPerReturnMsg(Intent intent) {
        // A null list still ends the refresh but leaves the adapter's current data in place.
        ArrayList<ContentItem> list = (ArrayList<ContentItem>) intent.getSerializableExtra("KEY_DATA_FRAG_DATA");
        boolean scrollFlag = intent.getBooleanExtra("WHETHER_SCROLL_RV", false);
        finishRefreshing();
        if (list != null) {
            adapter.setData(list);
            refreshForScroll(scrollFlag);
        }
    }

    private void onMessageSent(Intent intent) {
        // Expects the extra to be present; a non-empty list also asks for a new message count, and
        // the messages are reloaded in every case.
        ArrayList<ContentItem> list = (ArrayList<ContentItem>) intent.getSerializableExtra("KEY_WORKER_DATA");
        if (!list.isEmpty())
            sendGetMsgCountBroadcast();
        sendGetMessageBroadcast();
    }
}
