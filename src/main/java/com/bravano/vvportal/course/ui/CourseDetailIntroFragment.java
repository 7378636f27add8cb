/*
 * Renders a course intro as plain text or processed HTML, or loads an exam URL, using values that
 * the static factories pack into the fragment arguments. onCreate() unpacks them into fields.
 * onCreateView() binds the views and calls updateContentVisibility(), which picks a container and
 * may call attachWebView(). attachWebView() creates a WebView there and hands it to initWebView()
 * to load content. The WebView, background content work and event bus registration last until
 * onDestroyView(), which tears them down in order, while visibility callbacks pause and resume the
 * current WebView.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.classroom.ContentItem;
import com.bravano.vvportal.content.SpdPageHelper;
import com.bravano.vvportal.fragment.VisibilityAwareFragment;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.holder.LessonPlayHolder;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.ViewUtils;
import com.bravano.vvportal.web.JsInterface;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows a course intro either as plain text or in a WebView, or, in exam mode, loads an exam URL
 * into a WebView. The mode is fixed by the creation arguments and read back in onCreate().
 */
public class CourseDetailIntroFragment extends VisibilityAwareFragment {
    /**
     * These keys are private, so only createInstance() writes them and only onCreate() reads them;
     * each value just has to differ from the others.
     */
    private static final String ARGS_INTRO = "1";
    private static final String ARGS_WEB = "2";
    private static final String ARGS_EXAM_URL = "3";
    private static final String ARGS_IS_EXAM = "4";
    private static final String ARGS_EXAM_ID = "5";

    @BindView(R.id.nsv_course_detail_intro)
    View nsv;
    @BindView(R.id.tv_course_detail_intro)
    TextView tvIntro;
    @BindView(R.id.fl_course_detail_intro)
    ViewGroup webGroup;
    @BindView(R.id.container_course_web_exam)
    ViewGroup examGroup;

    /**
     * Only consulted when isExam is false; true sends a non-empty intro into a WebView instead of
     * tvIntro.
     */
    private boolean webMode;
    private String introText;
    /**
     * Assigned by each attachWebView() call and nulled by releaseWebView(); it stays null in text
     * mode, with an empty intro, or for an exam without a URL.
     */
    private WebView webView;

    private boolean isExam;
    private String examUrl;
    private boolean examFlag;
    /**
     * newInstance() stores -1 here for non-exam instances.
     */
    private int examId;

    private Unbinder unbinder;

    private BaseAppActivity activity;
    /**
     * Created in onCreate() and cleared, not disposed, in onDestroyView(), so it can still take
     * new subscriptions if the view is created again.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Safe to call more than once. The null check plus reset means onDestroy() and onDestroyView() can both run it
     * without destroying the same WebView twice.
     */
    private void releaseWebView() {
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
    }

    /**
     * Decides what to show from isExam, examUrl, introText and webMode, and must run after binding
     * because it touches the bound views. Example: isExam false, introText "Hello", webMode false
     * shows tvIntro with "Hello" and creates no WebView.
     */
    private void updateContentVisibility() {
        // 是练习页面 &  is exam
        if (isExam) {
            webGroup.setVisibility(View.GONE);
            // no exam url
            if (TextUtils.isEmpty(examUrl)) {
                examGroup.setVisibility(View.GONE);
                return;
            }
            examGroup.setVisibility(View.VISIBLE);
            webGroup.setPadding(0, 0, 0, 0);
            attachWebView(examGroup);
            return;
        }
        // 不是练习页面
        examGroup.setVisibility(View.GONE);
        // no content
        if (TextUtils.isEmpty(introText)) {
            webGroup.setVisibility(View.GONE);
            return;
        }
        webGroup.setVisibility(View.VISIBLE);
        ViewHelper.setupContainer(webGroup);
        // not web view
        if (!webMode) {
            tvIntro.setVisibility(View.VISIBLE);
            ViewUtils.setText(tvIntro, introText);
            return;
        }
        attachWebView(webGroup);
    }

    /**
     * Needs webView already assigned by attachWebView(); the JS bridge is added before any load so
     * the first page can use it.
     */
    private void initWebView() {
        webView.setWebViewClient(new WebViewClient());

        // Pages can call CourseWebInterface.openSpdPage(model), which is passed on to
        // SpdPageHelper with the activity stored in onAttachContext().
        webView.addJavascriptInterface(new JsInterface() {
            @Override
            @JavascriptInterface
            public void openSpdPage(final String modelStr) {
                super.openSpdPage(modelStr);
                SpdPageHelper.openSpdPage(activity, modelStr);
            }
        }, "CourseWebInterface");

        if (isExam) {
            webView.loadUrl(examUrl);
        } else if (webMode) {
            // processContent runs on the computation scheduler and loadContent runs on the main
            // thread, where the WebView is touched. The subscription sits in compositeDisposable
            // so onDestroyView() can cancel a pending load. If the intro or the processed result
            // is empty, nothing is emitted and nothing loads.
            compositeDisposable.add(Single.create((SingleOnSubscribe<String>) emitter -> {
                if (!TextUtils.isEmpty(introText)) {
                    String content = introText;
                    // The check below tests the processed copy, not the original introText.
                    content = WebViewHelper.processContent(content);
                    if (!TextUtils.isEmpty(content)) {
                        emitter.onSuccess(content);
                    }
                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(content -> WebViewHelper.loadContent(webView, content),
                            LogFiles::logError));
        }
    }

    /**
     * Exam instances have no intro and webMode false; the id is checked in onCreate().
     */
    public static CourseDetailIntroFragment newExamInstance(String url, int id) {
        return createInstance(null, false, true, url, id);
    }

    /**
     * Non-exam instances get a null URL and exam id -1.
     */
    public static CourseDetailIntroFragment newInstance(String intro, boolean webMode) {
        return createInstance(intro, webMode, false, null, -1);
    }

    /**
     * All five values go into the arguments bundle, so they come back in onCreate() even when the
     * system recreates the fragment.
     */
    private static CourseDetailIntroFragment createInstance(String intro,
                                                            boolean webMode,
                                                            boolean isExam,
                                                            String url,
                                                            int examId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_INTRO, intro);
        bundle.putBoolean(ARGS_WEB, webMode);
        bundle.putString(ARGS_EXAM_URL, url);
        bundle.putBoolean(ARGS_IS_EXAM, isExam);
        bundle.putInt(ARGS_EXAM_ID, examId);
        CourseDetailIntroFragment fragment = new CourseDetailIntroFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Hiding tvIntro first means text and WebView are never shown together; the WebView fills the
     * container and is set up before initWebView() starts loading.
     */
    private void attachWebView(ViewGroup container) {
        tvIntro.setVisibility(View.GONE);
        // The WebView is built from getActivity() rather than the inflater's context.
        webView = new WebView(getActivity());
        container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebViewHelper.setupWebView(webView);
        initWebView();
    }

    @Override
    protected void onHidden() {
        // webView may be null here, for example in text mode or when the content was empty.
        WebViewHelper.pauseWebView(webView);
    }

    @Override
    protected void onShown() {
        WebViewHelper.resumeWebView(webView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail_intro, container, false);
        unbinder = ButterKnife.bind(this, view);
        updateContentVisibility();
        // Registered once the views are set up and unregistered in onDestroyView(), which ties
        // event delivery to the view lifetime.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast requires the host to be a BaseAppActivity; the JS bridge uses this reference to
        // open pages.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, every field keeps its default (not exam, not web mode, null text), so
        // updateContentVisibility() hides both containers.
        if (bundle != null) {
            webMode = bundle.getBoolean(ARGS_WEB);
            introText = bundle.getString(ARGS_INTRO);
            examUrl = bundle.getString(ARGS_EXAM_URL);
            isExam = bundle.getBoolean(ARGS_IS_EXAM);
            examId = bundle.getInt(ARGS_EXAM_ID);
            if (isExam) {
                // Computed only for exam instances.
                examFlag = ContentItem.checkExam(examId);
            }
        }
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onDestroy() {
        releaseWebView();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExamExit(LessonPlayHolder event) {
    }

    @Override
    public void onDestroyView() {
        // Events stop first, then pending content loads are cancelled so loadContent does not
        // reach a released WebView, then the WebView is destroyed, and finally the bound views are
        // nulled.
        EventBus.getDefault().unregister(this);
        compositeDisposable.clear();
        releaseWebView();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
