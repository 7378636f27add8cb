/*
 * Shows a group's info HTML in a WebView that is created at runtime and added to a bound
 * container. onCreate reads the MicroBook from the arguments. onCreateView binds the views, builds
 * the WebView and starts loadInfoContent. That method parses infoJson off the main thread and
 * hands the resulting HTML to the WebView on the main thread. onDestroyView cancels any pending
 * load, destroys the WebView and unbinds. The pause, resume and visibility callbacks forward to
 * the WebView whenever one exists.
 */
package com.bravano.vvportal.microlib.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.fragment.VisibilityAwareFragment;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.microlib.model.MicroBook;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class GroupDetailInfoFragment extends VisibilityAwareFragment {

    /**
     * The container that the runtime-created WebView is added to; it is only valid between
     * ButterKnife.bind and unbind.
     */
    @BindView(R.id.container_group_detail_webview) ViewGroup containerWeb;

    private WebView webView;
    private MicroBook groupItem;

    private Unbinder unbinder;
    private Disposable loadDisposable;

    /**
     * Nulling the field makes a second call a no-op, since onDestroyView and onDestroy both call
     * this.
     */
    private void releaseWebView() {
        if (webView != null) {
            WebViewHelper.destroy(webView);
            webView = null;
        }
    }

    /**
     * This must run after ButterKnife.bind because it uses containerWeb. When groupItem is null no
     * WebView is created, and every later use of webView in this class is either null-checked or
     * goes through WebViewHelper. The two -1 sizes are MATCH_PARENT for both width and height.
     */
    private void initWebView() {
        if (groupItem != null) {
            webView = new WebView(getActivity());
            containerWeb.addView(webView, -1, -1);
            WebViewHelper.setup(webView);
            loadInfoContent();
        }
    }

    private void loadInfoContent() {
        // The Single succeeds only when infoJson, its "value" string and the processed HTML are
        // all non-empty; otherwise it never signals and nothing is loaded. A JSON parse exception
        // thrown inside the lambda reaches the error consumer, LogFiles::logError. Parsing runs on
        // the computation scheduler, while loadHtml runs on the main thread.
        loadDisposable = Single.create((SingleOnSubscribe<String>) emitter -> {
            if (!TextUtils.isEmpty(groupItem.infoJson)) {
                JSONObject infoObj = new JSONObject(groupItem.infoJson);
                String info = infoObj.optString("value");
                if (!TextUtils.isEmpty(info)) {
                    info = WebViewHelper.processHtml(info);
                    if (!TextUtils.isEmpty(info)) {
                        emitter.onSuccess(info);
                    }
                }
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(html -> WebViewHelper.loadHtml(webView, html), LogFiles::logError);
    }

    /**
     * The "KEY_ITEM" key must match the one onCreate reads back.
     */
    public static GroupDetailInfoFragment newInstance(MicroBook mlg) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_ITEM", mlg);
        GroupDetailInfoFragment fragment = new GroupDetailInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    protected void onHidden() {
        WebViewHelper.onFragmentHidden(webView);
    }

    @Override
    protected void onShown() {
        WebViewHelper.onFragmentShown(webView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_detail_info, container, false);
        unbinder = ButterKnife.bind(this, v);
        initWebView();
        //屏蔽点击事件
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This relies on the fragment being created through newInstance, which is what puts the
        // MicroBook under "KEY_ITEM".
        groupItem = (MicroBook) args.getSerializable("KEY_ITEM");
    }

    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposing here stops a result that arrives late from being loaded into a WebView that
        // has already been destroyed.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        releaseWebView();
        // unbind clears containerWeb, and a second unbind throws IllegalStateException, so it must
        // run once per view.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }
}
