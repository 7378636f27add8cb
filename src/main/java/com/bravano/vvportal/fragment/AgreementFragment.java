/*
 * Shows one of three agreement-style web pages in a full-size WebView, with a title bar and a load
 * progress bar. newInstance stores the page type and a title flag as arguments, and onCreate reads
 * them back. onCreateView then finds the views and has setupWebView pick the URL and title from
 * the application's appInfo and start loading. Visibility changes pause and resume the WebView,
 * and it is destroyed when the view or the fragment goes away.
 */
package com.bravano.vvportal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.microlib.MicroLibActivity;

import io.reactivex.disposables.CompositeDisposable;

public class AgreementFragment extends VisibilityAwareFragment {
    /**
     * Set in onAttachContext by casting the context, so the host must be a BaseAppActivity;
     * setupWebView reads its theme color.
     */
    private BaseAppActivity hostActivity;
    private CompositeDisposable lifecycleHelper;

    private PopupFragmentTitle titleBar;
    private RoundRectProgressBar progressBar;
    private ViewGroup webContainer;
    private WebView webView;

    /**
     * 1 selects the agreement, 2 the privacy page and 3 the VIP agreement; the value picks both
     * the URL and the title text.
     */
    private int pageType;
    private String pageUrl;
    /**
     * When true, the title bar shows no text on a white background and the highlight styling is
     * skipped.
     */
    private boolean transparentTitle;

    public static AgreementFragment newInstance(int pageType, boolean transparentTitle) {
        Bundle bundle = new Bundle();
        // The keys "1" and "2" must match those read in onCreate; changing only one side leaves
        // the field at its default, 0 or false.
        bundle.putInt("1", pageType);
        bundle.putBoolean("2", transparentTitle);
        AgreementFragment fragment = new AgreementFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Convenience form that keeps the normal themed title.
     */
    public static AgreementFragment newInstance(int pageType) {
        return newInstance(pageType, false);
    }

    @Override
    protected void onHidden() {
        // Stops page activity while the fragment is not visible; onShown undoes it.
        WebViewHelper.pauseWebView(webView);
    }

    @Override
    protected void onShown() {
        WebViewHelper.resumeWebView(webView);
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View layoutView = inflater.inflate(
            R.layout.fragment_agreement,
            container,
            false
        );

        // Created for each view and cleared in onDestroyView.
        lifecycleHelper = new CompositeDisposable();

        webContainer = (ViewGroup) layoutView.findViewById(R.id.container_webview_agreement);
        progressBar = (RoundRectProgressBar) layoutView.findViewById(R.id.rrpb_agreement);
        titleBar = (PopupFragmentTitle) layoutView.findViewById(R.id.pft_agreement);

        // Must run after the three lookups above, because it writes to titleBar and adds the
        // WebView to webContainer; it also relies on onCreate having already filled pageType and
        // transparentTitle.
        setupWebView();

        // 阻断容器背景触摸事件传递
        layoutView.setOnTouchListener((View v, MotionEvent event) ->
            true
        );
        return layoutView;
    }

    @Override
    protected void onAttachContext(Context context) {
        hostActivity = (BaseAppActivity) context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        if (pageType == 1) {
            pageUrl = BaseApplication.instance.appInfo.agreementUrl;
        } else if (pageType == 2) {
            pageUrl = BaseApplication.instance.appInfo.privacyUrl;
        } else if (pageType == 3) {
            pageUrl = BaseApplication.instance.appInfo.vipAgreementUrl;
        }

        if (transparentTitle) {
            titleBar.setTitle("");
            titleBar.setBackgroundColor(Color.WHITE);
        } else {
            if (pageType == 1) {
                titleBar.setTitle(R.string.sts_15032);
            } else if (pageType == 2) {
                titleBar.setTitle(R.string.privacy);
            } else if (pageType == 3) {
                titleBar.setTitle(R.string.vip_agreement);
            }

            titleBar.setHighlightStyle(hostActivity instanceof MicroLibActivity, hostActivity.getThemeColor());
        }

        // Pressing return does not pop the fragment here; it posts a ReturnEvent on the default
        // EventBus for a subscriber to act on.
        titleBar.setPTFReturnCallback(() -> org.greenrobot.eventbus.EventBus.getDefault().post(new ReturnEvent()));

        // Built in code, not in the layout, so releaseWebView can destroy and drop it; it fills
        // the container in both directions.
        webView = new WebView(getActivity());
        webContainer.addView(
            webView,
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        );

        WebViewHelper.initWebView(webView);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100 and is passed straight to the helper, which
                // updates progressBar.
                WebViewHelper.setProgress(newProgress, progressBar);
            }
        });

        webView.loadUrl(pageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, pageType stays 0, which matches none of the three branches in
            // setupWebView.
            pageType = bundle.getInt("1");
            transparentTitle = bundle.getBoolean("2");
        }
    }

    /**
     * The WebView is released here and again in onDestroyView. releaseWebView sets the field to null, so the
     * second call does nothing.
     */
    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Disposes whatever subscriptions were added while the view existed, before the WebView is
        // released.
        lifecycleHelper.clear();
        releaseWebView();
        super.onDestroyView();
    }

    private void releaseWebView() {
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Empty marker posted by the title bar's return callback; its type alone is the message.
     */
    public static class ReturnEvent {

    }

    public static class IntHolder {
        public int value;

        public IntHolder(int value) {
            this.value = value;
        }
    }
}
