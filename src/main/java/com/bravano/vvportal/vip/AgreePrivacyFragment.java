/*
 * Dialog fragment that asks the user to accept the privacy terms. Its WebView loads the configured
 * URL, and script on that page can open the agreement page (type 1) or the privacy page (type 2)
 * as child fragments. OK stores the consent, removes the dialog and posts APCloseEvent, while Quit
 * finishes the host activity. The static show and dismiss helpers find the dialog by the tag
 * "FRAG_AGREE_PRIVACY", so showAgreement adds nothing when one is already registered. An opened
 * child page closes when an AgreementFragment.ReturnEvent arrives on the EventBus.
 */
package com.bravano.vvportal.vip;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import com.bravano.vvportal.web.JsInterface;
import com.bravano.vvportal.preference.AppSettings;
import com.bravano.vvportal.holder.APCloseEvent;
import com.bravano.vvportal.fragment.AgreementFragment;
import com.bravano.vvportal.util.FragmentHelper;
import com.bravano.vvportal.ui.FragmentNavigator;
import com.bravano.vvportal.helper.WebViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AgreePrivacyFragment extends ContextFragment {

    /**
     * Tag under which child pages are added to container_agreement_ap. closePage uses the same tag
     * to find them again.
     */
    private String fragmentTag = "FRAG_AGREEMENT_AP";

    private Unbinder unbinder;
    private BaseAppActivity activity;

    @BindView(R.id.container_web_view_ap)
    ViewGroup containerWebView;

    private WebView webView;

    public static AgreePrivacyFragment newInstance() {
        Bundle args = new Bundle();
        AgreePrivacyFragment fragment = new AgreePrivacyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initWebView() {
        webView = new WebView(BaseApplication.instance);
        containerWebView.addView(webView, -1, -1);
        WebViewHelper.setupWebView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Returning false lets the WebView load every navigated URL itself, inside the
                // dialog.
                return false;
            }
        });
        // JavascriptInterface methods run on a WebView background thread. That is why each one
        // posts to the view's thread before starting fragment transactions. The page's script
        // reaches them under the name CourseWebInterface.
        webView.addJavascriptInterface(new JsInterface() {
            @JavascriptInterface
            public void onShowAgreement() {
                webView.post(() -> openPage(1));
            }

            @JavascriptInterface
            public void onShowPrivacy() {
                webView.post(() -> openPage(2));
            }
        }, "CourseWebInterface");

        // The page loads only after the client and the interface are set, because an added
        // interface becomes visible to script only from the next page load on.
        webView.loadUrl(BaseApplication.instance.appInfo.agreePrivacyUrl);
    }


    public static void dismissAgreement(FragmentManager manager) {
        AgreePrivacyFragment f = (AgreePrivacyFragment) manager.findFragmentByTag("FRAG_AGREE_PRIVACY");
        if (f != null) {
            FragmentTransaction transaction = FragmentNavigator.beginTransaction(manager);
            transaction.remove(f);
            transaction.commit();
        }
    }

    public static void showAgreement(FragmentManager manager) {
        AgreePrivacyFragment f = (AgreePrivacyFragment) manager.findFragmentByTag("FRAG_AGREE_PRIVACY");
        if (f == null) {
            AgreePrivacyFragment agreementFragment = AgreePrivacyFragment.newInstance();
            agreementFragment.show(manager, "FRAG_AGREE_PRIVACY");
        }
    }

    private void openPage(int type) {
        FragmentNavigator.showPage(getChildFragmentManager(), type, fragmentTag, R.id.container_agreement_ap, true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentHelper.setupFragment(this, false);

        View v = inflater.inflate(R.layout.fragment_agree_privacy, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Consuming every touch on the root keeps touches from reaching the views behind the
        // dialog.
        v.setOnTouchListener((view, motionEvent) -> true);

        // Registration here is paired with unregistration in onDestroyView, and it receives ReturnEvent to
        // close an opened page.
        EventBus.getDefault().register(this);

        initWebView();
        return v;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The activity stored here is used by okClick and quitClick, and onDetach clears it.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, R.style.dialog_fragment_theme_no_full_screen);
        getArguments();
        // The instance is retained across configuration changes, but its view is rebuilt.
        // onCreateView therefore creates a new WebView and registers with the EventBus again each
        // time.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @OnClick(R.id.tv_ap_ok)
    public void okClick() {
        // The agreement is saved before dismissing and before posting, so subscribers to
        // APCloseEvent already see it stored.
        AppSettings.setPrivacyAgreed(true);
        dismissAgreement(activity.getSupportFragmentManager());
        EventBus.getDefault().post(new APCloseEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseAgreement(AgreementFragment.ReturnEvent event) {
        // Closes whatever child page was opened under fragmentTag.
        FragmentNavigator.closePage(getChildFragmentManager(), fragmentTag);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so events stop before
        // the bound views are released.
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @OnClick(R.id.tv_ap_quit)
    public void quitClick() {
        // Finishes the host activity without storing consent.
        activity.finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            FragmentHelper.setupDialog(d);
        }
    }

}
