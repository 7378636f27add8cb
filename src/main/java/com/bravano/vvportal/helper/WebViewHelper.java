/*
 * Static web view helpers with no state of their own, where many public names forward to one
 * implementation: five to initSettings, two to updateProgress, two to processContent, one to
 * loadContent, and two each to pause, resume and destroy. A page view is first set up with
 * initSettings, and optionally configureView, initBehavior and applyCookies. A server fragment
 * goes through processContent before loadContent. The progress bar follows updateProgress. pause
 * and resume track the host's visibility, and destroyWebView ends the view's use.
 */
package com.bravano.vvportal.helper;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bravano.vvportal.customview.RoundRectProgressBar;

/**
 * Set-up and life cycle of the app's web views, and the page frame that server-supplied HTML
 * fragments (intros, item details) are shown in.
 */
public class WebViewHelper {

    /** Progress at which the page counts as loaded and the bar goes away. */
    private static final int LOADED = 100;

    /**
     * Prefix of every framed page: UTF-8, a viewport at device width with zoom held at 1, images
     * shrunk to fit the width, no body margin, and long words broken.
     */
    private static final String PAGE_HEAD = "<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1\">"
            + "<style>img{max-width:100%;height:auto;}body{margin:0;padding:0;word-wrap:break-word;}</style>"
            + "</head><body>";
    /**
     * Closes the body and html tags opened by PAGE_HEAD.
     */
    private static final String PAGE_TAIL = "</body></html>";

    // ---- settings ----

    /** The settings every page of the app needs: scripts, storage, fitting the screen. */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebSettings initSettings(WebView webView) {
        // The same settings object is changed and returned, so callers can adjust it further.
        WebSettings s = webView.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        s.setUseWideViewPort(true);
        s.setLoadWithOverviewMode(true);
        s.setDefaultTextEncodingName("utf-8");
        // Compatibility mode lets some http content load inside https pages, as the platform
        // decides.
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        return s;
    }

    public static void setupWebView(WebView webView) {
        initSettings(webView);
    }

    public static void initWebView(WebView webView) {
        initSettings(webView);
    }

    public static void setup(WebView webView) {
        initSettings(webView);
    }

    public static void applySettings(WebView webView) {
        initSettings(webView);
    }

    public static void configureSettings(WebView webView) {
        initSettings(webView);
    }

    /** Local pages (the dictionary's) may read the files beside them. */
    public static void configureView(WebView webView) {
        WebSettings s = webView.getSettings();
        // File access is turned on for this view only; initSettings does not change it.
        s.setAllowFileAccess(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /** The view keeps its own scrolling and long-press stays inside the page. */
    public static void initBehavior(WebView webView) {
        // No over-scroll glow or stretch is drawn at the page's ends.
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // With long-click off, the view does not handle long presses as clicks itself.
        webView.setLongClickable(false);
    }

    /** The in-app browser keeps the sites' cookies, third-party ones included. */
    public static void applyCookies(WebView webView) {
        // CookieManager is process-wide, so accepting cookies here applies to every web view in
        // the app.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // The third-party setting is per view, so it is set only for the view passed in.
        cm.setAcceptThirdPartyCookies(webView, true);
    }

    // ---- progress ----

    public static void updateProgress(int progress, RoundRectProgressBar bar) {
        bar.setProgress(progress);
        // The bar hides at 100 or more and shows below it; for example, 99 shows and 100 hides,
        // and a later lower value shows it again.
        bar.setVisibility(progress >= LOADED ? View.GONE : View.VISIBLE);
    }

    public static void setProgress(int progress, RoundRectProgressBar bar) {
        updateProgress(progress, bar);
    }

    // ---- content ----

    /** A server HTML fragment framed as a page that fits the screen. */
    public static String processContent(String content) {
        // Plain concatenation: the fragment is not escaped, and a null fragment becomes the text
        // "null" in the body.
        return PAGE_HEAD + content + PAGE_TAIL;
    }

    public static String processHtml(String html) {
        return processContent(html);
    }

    public static String prepareHtml(String html) {
        return processContent(html);
    }

    /** Loads a page that processContent has framed (its callers frame it off the main thread). */
    public static void loadContent(WebView webView, String content) {
        // With a null base URL the page's base is about:blank, so only absolute URLs in the
        // fragment point at the server.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    public static void loadHtml(WebView webView, String html) {
        loadContent(webView, html);
    }

    // ---- life cycle ----

    public static void pauseWebView(WebView webView) {
        // A null view is ignored, so callers may pause before the view exists.
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void resumeWebView(WebView webView) {
        if (webView != null) {
            // Resumes the view's timers and scripts stopped by onPause; a null view is ignored.
            webView.onResume();
        }
    }

    public static void onFragmentHidden(WebView webView) {
        pauseWebView(webView);
    }

    public static void onFragmentShown(WebView webView) {
        resumeWebView(webView);
    }

    /** Stops the page, takes the view out of its parent and frees it. */
    public static void destroyWebView(WebView webView) {
        // Null is ignored, so destroying twice through the same null field is harmless.
        if (webView == null) {
            return;
        }
        // Loading stops first so no callbacks come in during teardown.
        webView.stopLoading();
        // The view is detached from its parent before destroy, and destroy comes last; the view
        // cannot be used after it.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }

    public static void destroy(WebView webView) {
        destroyWebView(webView);
    }

    public static void release(WebView webView) {
        destroyWebView(webView);
    }
}
