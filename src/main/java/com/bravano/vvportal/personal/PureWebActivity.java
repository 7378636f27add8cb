/*
 * Shows one URL in a WebView that is built at runtime and added to a container, with a progress
 * bar driven by load progress. start2 passes a url and tag, and doIntent reads them back. Only the
 * tag "FRAG_STUDY_POINT" sets finishOnSwitch, which gates two of the three script-callable
 * methods. When a page asks for a file, the WebView's callback is stored, storage permission is
 * requested, and a one-image gallery picker opens. onActivityResult then answers the stored
 * callback with the picked file's Uri, or with null on cancel, on an empty result or on denial.
 * The WebView is torn down in onDestroy.
 */
package com.bravano.vvportal.personal;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.bravano.vvportal.helper.LogUtil;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.web.JsInterface;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PureWebActivity extends BaseActivity {

    @BindView(R.id.container_webview_pure)
    ViewGroup container;

    @BindView(R.id.rrpb_pure_web)
    RoundRectProgressBar rrpb;

    private WebView webView;

    private String url;

    private String tag;

    private boolean finishOnSwitch;

    private ValueCallback<Uri[]> filePathCallback;

    private ValueCallback<Uri> fileCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes other than OK and CANCELED leave the stored callbacks untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    List<LocalMedia> resultList = PictureSelector.obtainMultipleResult(data);
                    if (!resultList.isEmpty()) {

                        // Only the first item is used; maxSelectNum(1) in openGallery2 limits the
                        // pick to one anyway.
                        Uri uri = Uri.fromFile(new File(resultList.get(0).getPath()));

                        // The array-style callback wins, and the early return means only one
                        // callback ever receives the Uri.
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(new Uri[]{uri});
                            return;
                        }

                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(uri);
                        }
                        return;
                    }
                    // An OK result with nothing selected is answered with null, the same as a
                    // cancel.
                    initToast();
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            initToast();
        }
    }

    /**
     * Answering a pending callback with null tells the WebView no file was chosen. Each callback
     * is then cleared so it cannot be answered twice.
     */
    private void initToast() {

        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }

        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    private void destroyWebView() {
        if (webView != null) {
            WebViewHelper.destroy(webView);
            // Setting the field to null makes a second call a no-op.
            webView = null;
        }
    }

    private void loadPage() {
        webView.loadUrl(url);
        // Focus is requested so the page can receive key input.
        webView.requestFocus();
    }

    public static void start2(Context context, String url, String tag) {
        Intent intent = new Intent(context, PureWebActivity.class);
        // These extra keys must match the ones doIntent reads.
        intent.putExtra("KEY_DATA", url);
        intent.putExtra("KEY_TAG", tag);
        context.startActivity(intent);
    }

    /**
     * Opens a single-image picker without camera, crop or preview; its result comes back to
     * onActivityResult under CHOOSE_REQUEST.
     */
    private void openGallery2() {
        PictureSelector.create(PureWebActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .isZoomAnim(false)
                .enableCrop(false)
                .previewImage(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);
        BaseApplication.instance.wxResponded = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pure_web);
        ButterKnife.bind(this);

        doIntent();

        initWebView();
        // post defers the first load until the view's message queue runs, which is after onCreate
        // returns.
        webView.post(this::loadPage);
    }

    private void doIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("KEY_DATA");
        tag = intent.getStringExtra("KEY_TAG");

        // The tag extra is required, because equals is called on it.
        if (tag.equals("FRAG_STUDY_POINT")) {
            this.finishOnSwitch = true;
            LogUtil.log(null, null);
        } else if (tag.equals("FRAG_STUDY_REPORT")) {
        } else if (tag.equals("FRAG_FEEDBACK")) {
        }
    }


    @Override
    protected void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    private void initWebView() {
        // The WebView is built with the application instance as its context, not with this
        // activity.
        webView = new WebView(BaseApplication.instance);
        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the WebView fills the container in both
        // directions.
        container.addView(webView, -1, -1);

        WebSettings settings = WebViewHelper.initSettings(webView);

        // File access stays on, but scripts loaded from file URLs can read neither other files nor
        // other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);

        WebViewHelper.setupWebView(webView);

        // Page scripts reach these methods as CourseWebInterface, on a WebView background thread.
        // The first two act only when finishOnSwitch is set: they finish the activity and then
        // post an event on the default EventBus.
        JsInterface jsInterface = new JsInterface() {
            @JavascriptInterface
            public void onSwitchMainPage() {
                if (finishOnSwitch) {
                    PureWebActivity.this.finish();
                    EventBus.getDefault().post(new SwitchMainPageEvent());
                }
            }

            @JavascriptInterface
            public void onWebPageLogin() {
                if (finishOnSwitch) {
                    PureWebActivity.this.finish();
                    EventBus.getDefault().post(new WebPageLoginEvent());
                }
            }

            @JavascriptInterface
            public void closeWebPage() {
                finish();
            }
        };
        webView.addJavascriptInterface(jsInterface, "CourseWebInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every navigation inside this WebView.
                return false;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                WebViewHelper.updateProgress(newProgress, rrpb);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits this activity to answering the callback later, through
                // onActivityResult or initToast.
                PureWebActivity.this.filePathCallback = filePathCallback;
                requestStoragePermission();
                return true;
            }

            // Not an override of the current API; it stores the single-Uri callback and runs the
            // same permission flow.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                fileCallback = valueCallback;
                requestStoragePermission();
            }
        });
    }

    /**
     * The gallery opens only once storage permission is granted; on denial the stored callback
     * is answered with null.
     */
    private void requestStoragePermission() {
        try {
            AndPermission.with(this)
                    .runtime()
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .rationale((context, permissions, executor) -> requestPermission(R.string.sd_request, context, permissions, executor))
                    .onGranted(permissions -> openGallery2())
                    .onDenied(permissions -> {
                        showToastRes(R.string.sd_deny);
                        initToast();
                    })
                    .start();
        } catch (Exception e) {
            // An exception here is only printed, and any stored callback stays pending.
            e.printStackTrace();
        }
    }
}
