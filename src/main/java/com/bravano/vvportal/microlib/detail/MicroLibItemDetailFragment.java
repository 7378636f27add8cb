/*
 * Shows one MicroLibCategory item as a detail page: a title bar with a size-fitted title, an
 * optional summary, a favourite button and a search bar, above an HTML body in a WebView inside a
 * NestedScrollView. The item reaches the fragment through a static field that newInstance sets and
 * onCreate reads, not through the arguments Bundle. onCreateView binds the views, builds the
 * WebView, renders the HTML off the main thread, registers with the EventBus and sends the detail
 * request. Detail and favourite events then replace the item or its favourite flag. The host
 * activity must be a MicroLibActivity that implements ItemDetailListener.
 */
package com.bravano.vvportal.microlib.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.appbar.AppBarLayout;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.fragment.VisibilityAwareFragment;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.microlib.event.MicroLibDetailEvent;
import com.bravano.vvportal.microlib.event.MicroLibFavEvent;
import com.bravano.vvportal.microlib.event.SearchClickEvent;
import com.bravano.vvportal.microlib.model.MicroLibCategory;
import com.bravano.vvportal.microlib.model.MicroLibHtmlData;
import com.bravano.vvportal.microlib.model.MicroLibItemSettings;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.util.ViewUtils;

import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroLibItemDetailFragment extends VisibilityAwareFragment {

    /**
     * Each newInstance call overwrites this field, so onCreate picks up whichever item was set
     * last.
     */
    private static MicroLibCategory pendingItem;

    public static MicroLibItemDetailFragment newInstance(MicroLibCategory item) {
        Bundle args = new Bundle();
        pendingItem = item;
        MicroLibItemDetailFragment fragment = new MicroLibItemDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.container_item_detail_webview)
    NestedScrollView containerWebView;
    @BindView(R.id.btn_ml_btt)
    View btnBTT;
    private Unbinder unbinder;

    @BindView(R.id.micro_lib_item_detail_title)
    TextView tvTitle;

    @BindView(R.id.btn_micro_lib_item_detail_return)
    View btnReturn;

    @BindView(R.id.group_micro_lib_item_detail)
    View groupTitle;

    @BindView(R.id.btn_micro_lib_item_detail_share)
    View btnShare;

    @BindView(R.id.btn_micro_lib_item_detail_fav)
    ImageView btnFav;

    @BindView(R.id.tv_micro_lib_item_detail)
    TextView tvFakeSearchBar;

    @BindView(R.id.micro_lib_item_detail_desc)
    TextView tvIntro;

    @BindView(R.id.abl_micro_lib_item)
    AppBarLayout appBarLayout;

    MicroLibCategory item;
    MicroLibActivity activity;
    private ItemDetailListener listener;
    private Handler handler;
    private WebView webView;
    /**
     * Screen height in pixels, set in setupWebView. The back-to-top button appears once the scroll
     * passes three times this value.
     */
    private int scrollThreshold;

    private Disposable disposable;

    @Override
    protected void onAttachContext(Context context) {
        // Both casts throw ClassCastException unless the host is a MicroLibActivity that
        // implements ItemDetailListener.
        activity = (MicroLibActivity) getActivity();
        listener = (ItemDetailListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = pendingItem;
        // Because the instance is retained, onCreate runs once, so item is not read again from
        // pendingItem when the activity is recreated.
        setRetainInstance(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_micro_lib_item_detail, container, false);

        unbinder = ButterKnife.bind(this, root);
        btnShare.setVisibility(View.GONE);
        handler = new Handler();
        setupWebView();
        // Registering here and unregistering in onDestroyView means the EventBus handlers run only
        // while the views they touch are bound.
        EventBus.getDefault().register(this);
        loadItemDetail();

        // Consuming every touch on the root keeps touches from reaching the views beneath this
        // fragment.
        root.setOnTouchListener((v, event) -> true);
        return root;
    }

    /**
     * The title bar is filled before the WebView exists, and the WebView must be added and
     * initialised before loadHtmlContent targets it. scrollThreshold is still zero at the first
     * updateBackToTopVisibility call, so at that point any positive scroll shows the button.
     */
    private void setupWebView() {
        ViewHelper.setAppBarState(appBarLayout, 0);
        adjustTitleSize();
        bindActions();
        webView = new ScrollWebView(getActivity());
        containerWebView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WebViewHelper.initWebView(webView);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every page load, including reloads from updateItem, but only
                // when the current item has a non-empty titleText.
                if (item != null && !TextUtils.isEmpty(item.titleText)) {
                    // JSONObject.quote produces a valid JS string literal. For example, the title
                    // He said "hi" becomes "He said \"hi\"".
                    webView.evaluateJavascript("fnMark(" + JSONObject.quote(item.titleText) + ")", null);
                }
            }
        });
        updateBackToTopVisibility(containerWebView.getScrollY());
        scrollThreshold = DeviceUtil.getScreenHeight();
        // The cast selects NestedScrollView's own listener overload rather than View's, which a
        // bare lambda could not choose between.
        containerWebView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (nestedScrollView, scrollX, scrollY, oldScrollX, oldScrollY) -> updateBackToTopVisibility(scrollY));
        loadHtmlContent();
    }

    private void adjustTitleSize() {
        // This converts 15dp per side to pixels, so wd is the screen width minus 30dp. For
        // example, a 1080px screen at density 3 gives pad 45 and wd 990.
        float pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, DeviceUtil.getDisplayMetrics());
        int wd = (int) (DeviceUtil.getScreenWidth() - 2 * pad);
        // pick the largest font size at which the title fits on one line
        if (ClickGuard.measureText(getActivity().getApplicationContext(), item.name, 24, wd)[1] > 1)
            if (ClickGuard.measureText(getActivity().getApplicationContext(), item.name, 22, wd)[1] > 1)
                if (ClickGuard.measureText(getActivity().getApplicationContext(), item.name, 20, wd)[1] > 1)
                    tvTitle.setTextSize(18);
                else tvTitle.setTextSize(20);
            else tvTitle.setTextSize(22);
        else tvTitle.setTextSize(24);
        ViewUtils.setText(tvTitle, item.name);

        MicroLibItemSettings secondLevelStyle = item.secondLevelStyle;
        // The summary shows only when the second-level style exists and is enabled and the
        // second-level info has at least one item. Otherwise the intro is removed from the layout.
        if (secondLevelStyle != null && secondLevelStyle.isEnabled() &&
                item.secondLevelInfo != null && item.secondLevelInfo.items != null && !item.secondLevelInfo.items.isEmpty()) {
            ViewUtils.setText(tvIntro, item.secondLevelInfo.summary.toString());
            tvIntro.setVisibility(View.VISIBLE);
        } else tvIntro.setVisibility(View.GONE);
    }

    private void loadHtmlContent() {
        // Only the item's type-two HTML entry is rendered. Without one, nothing loads and the
        // WebView keeps whatever it showed before.
        MicroLibHtmlData htmlData = item.findTypeTwoItem();
        if (htmlData != null) {
            // The HTML is prepared on a computation thread and loaded on the main thread. If the
            // source or the prepared HTML is empty, the Single never emits, so nothing loads and
            // nothing is logged.
            disposable = io.reactivex.Single.create((SingleOnSubscribe<String>) emitter -> {
                if (!TextUtils.isEmpty(htmlData.html)) {
                    String html = htmlData.html;
                    html = WebViewHelper.prepareHtml(html);
                    if (!TextUtils.isEmpty(html))
                        emitter.onSuccess(html);
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(html -> WebViewHelper.loadHtml(webView, html), LogFiles::logError);
        }
    }

    private void bindActions() {
        // This relies on activity from onAttachContext and item from onCreate both being set
        // before onCreateView.
        groupTitle.setBackgroundColor(activity.themeColor);
        ViewUtils.setText(tvFakeSearchBar, item.name);
        btnReturn.setOnClickListener(view -> listener.onReturnClick2());
        btnFav.setOnClickListener(view -> {
            if (ClickGuard.isFastClick()) return;
            listener.onFavClick2(item);
        });
    }

    @OnClick(R.id.btn_ml_btt)
    public void onBackToTop() {
        // Posting defers the scroll and the app bar expansion to a later main-loop pass.
        // onDestroyView removes any posts still queued.
        handler.post(() -> {
            containerWebView.scrollTo(0, 0);
            appBarLayout.setExpanded(true, true);
        });
    }

    private void loadItemDetail() {
        // The request runs on the application thread pool. Its result arrives at
        // ItemDetailWebListener. A JSON or encoding failure while building the request shows the
        // feature-unavailable state from the pool thread.
        BaseApplication.instance.threadPool.execute(() -> {
            try {
                String bid = String.valueOf(activity.bookId);
                NetworkUtils.requestItemDetail(null, new ItemDetailWebListener(this), bid, item.categoryCode, item.categoryId);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
                activity.showFeatureUnavailable();
            }
        });
    }

    private void updateFavIcon() {
        btnFav.setVisibility(View.VISIBLE);
        // sortOrder serves as the favourite flag here: 0 shows the disabled icon and any other
        // value shows the enabled one.
        btnFav.setImageResource(item.sortOrder == 0 ? R.mipmap.ic_fav_disable : R.mipmap.ic_fav_enable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemFavEvent(MicroLibFavEvent event) {
        // The event applies if either its sortOrder or its categoryId matches the item's. An event
        // with isFavorite true then sets sortOrder to 1 and shows the enabled icon.
        if (event.sortOrder == item.sortOrder ||
                event.categoryId == item.categoryId) {
            item.sortOrder = event.isFavorite ? 1 : 0;
            updateFavIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemDetalData(MicroLibDetailEvent event) {
        // Only a successful event for the same item, matched on both categoryId and sortOrder,
        // replaces the shown item.
        if (event.success && event.item != null && event.item.categoryId == item.categoryId &&
                event.item.sortOrder == item.sortOrder) updateItem(event.item);
    }

    private void updateItem(MicroLibCategory newItem) {
        // A new item reloads the HTML body and refreshes the favourite button. The title and
        // summary from adjustTitleSize stay as they were.
        if (newItem != null) {
            item = newItem;
            loadHtmlContent();
            updateFavIcon();
        }
    }

    @Override
    protected void onHidden() {
        WebViewHelper.pauseWebView(webView);
    }

    @Override
    protected void onShown() {
        WebViewHelper.resumeWebView(webView);
    }

    @OnClick(R.id.tv_micro_lib_item_detail)
    public void onSearchClick() {
        EventBus.getDefault().post(new SearchClickEvent());
    }

    @Override
    public void onDestroyView() {
        // The subscription is disposed first so a late HTML result cannot reach the destroyed
        // WebView. Then queued posts are dropped, the WebView is destroyed, the views are unbound
        // and the EventBus registration is removed.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        handler.removeCallbacksAndMessages(null);
        releaseWebView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // releaseWebView nulls webView after destroying it, so this call does nothing once
        // onDestroyView has released it.
        releaseWebView();
        super.onDestroy();
    }

    private void releaseWebView() {
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
    }

    private void updateBackToTopVisibility(int scrollY) {
        // For example, with a 1920px screen the button appears only once scrollY exceeds 5760.
        if (scrollY > scrollThreshold * 3) btnBTT.setVisibility(View.VISIBLE);
        else btnBTT.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Implemented by the host activity, which receives the return and favourite taps.
     */
    public interface ItemDetailListener {
        void onReturnClick2();

        void onFavClick2(MicroLibCategory item);
    }
}
