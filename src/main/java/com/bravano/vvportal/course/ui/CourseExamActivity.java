/*
 * Hosts a course exam page in a WebView and carries what the page reports back into the app. The
 * static start method packs the URL, course, lesson, counters and a seconds timestamp into the
 * Intent, and onCreate reads them back by the same keys before it builds the WebView and loads the
 * URL. The page calls in through a JavaScript bridge to save progress, store a star status, close
 * itself or move to the next lesson. Leaving, by the bridge or by Back with no page history, runs
 * closeExam, and foreground changes send study statistics when they are enabled.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseActivity;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.coursecard.data.entity.LessonStarRecord;
import com.bravano.vvportal.download.task.DownloadRequest;
import com.bravano.vvportal.download.task.PositionHolder;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.holder.LessonPlayHolder;
import com.bravano.vvportal.helper.WebViewHelper;
import com.bravano.vvportal.web.JsInterface;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.record.RecordIntentService;
import com.bravano.vvportal.statistic.StatisticService;

import org.greenrobot.eventbus.EventBus;

public class CourseExamActivity extends BaseActivity {
    @BindView(R.id.container_webview_course_exam)           ViewGroup containerWebView;

    private String url;
    private Book course;
    private MediaItem2 lesson;
    /**
     * Read from the Intent with -1 as the default when absent; these values are only passed on in
     * the progress and next-lesson events.
     */
    private int lessonIndex, correctCount, totalCount;
    private boolean statisticEnabled;
    /**
     * Seconds since the epoch as text, fixed once in start and shared by every statistics call
     * this screen makes.
     */
    private String timestamp;

    /**
     * Created in code in initWebView and held so onDestroy can tear it down; it is null after
     * that.
     */
    private WebView webView;

    /**
     * Destroys the WebView through the helper and drops the reference; onDestroy calls this before
     * the superclass.
     */
    private void initToast() {
        if (webView != null) {
            WebViewHelper.destroyWebView(webView);
            webView = null;
        }
    }

    /**
     * Runs the exit steps in a fixed order: progress event, upload request, then the refresh
     * event, which posts nothing for a null course, a non-course book or a purchased course.
     */
    private void closeExam() {
        postProgressEvent();
        RecordIntentService.requestUpload();
        postRefreshEvent();
    }

    private void onFirstOpen() {

    }

    /**
     * The keys here must match those read in onCreate; note that "4" carries correctCount and "5"
     * carries totalCount, the reverse of the parameter order.
     */
    public static void start(Context context, String url, Book book, MediaItem2 lesson, boolean statisticEnabled, int index, int correctCount, int totalCount) {
        Intent starter = new Intent(context, CourseExamActivity.class);
        starter.putExtra("KEY_DATA", url);
        starter.putExtra("KEY_BOOK", book);
        starter.putExtra("KEY_LESSON", lesson);
        starter.putExtra("2", statisticEnabled);
        starter.putExtra("3", index);
        starter.putExtra("5", totalCount);
        starter.putExtra("4", correctCount);
        // Whole seconds as text, so 12345678 ms becomes "12345".
        starter.putExtra("KEY_BV", String.valueOf(System.currentTimeMillis() / 1000));
        context.startActivity(starter);
    }

    private void postProgressEvent() {
        // The counters go out as received, so a missing extra reaches listeners as -1.
        EventBus.getDefault().post(new LessonPlayHolder(course, lesson, lessonIndex, correctCount, totalCount));
    }

    private void loadExamPage() {
        webView.loadUrl(url);
        webView.requestFocus();

    }

    private void postRefreshEvent() {
        if (course == null) return;
        if (course.isCourse() && !course.isPurchased()) {
            EventBus.getDefault().post(new DownloadRequest());
        }
    }

    private void handleBack() {
        // Back first walks the WebView history; only when the page has none does the exam close,
        // with closeExam running before the superclass finishes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeExam();
            super.onBackPressed();
        }
    }

    private void initWebView() {
        webView = new WebView(this);
        // Both -1 values are MATCH_PARENT, so the page fills the container.
        containerWebView.addView(webView, -1, -1);

        WebViewHelper.initSettings(webView);
        WebViewHelper.initBehavior(webView);

        // Page JavaScript reaches these methods as CourseWebInterface, and the WebView calls them
        // on a background thread of its own; storage work is queued on the app's singleExecutor
        // rather than run inside the bridge call.
        webView.addJavascriptInterface(new JsInterface() {

            @JavascriptInterface
            public void closeWebPage() {
                // Runs the exit steps and finishes at once, without walking the page history as
                // Back does.
                closeExam();
                finish();
            }

            @JavascriptInterface
            public void onLessonProgressChange(int currentSeek, int offset, int duration) {
                // Ignored without both a course and a lesson; otherwise the three numbers are
                // saved as given on the executor.
                if (course == null || lesson == null) return;
                BaseApplication.instance.singleExecutor.execute(() ->
                        RecordHelper.saveLessonProgress(course, lesson, currentSeek, offset, duration));
            }

            @JavascriptInterface
            public void onLessonStarChange(int status) {
                // The flag is set even when course or lesson is missing and no record is stored.
                CourseSelectFragment.starChanged = true;
                if (course == null || lesson == null) return;
                BaseApplication.instance.singleExecutor.execute(() -> {
                    // Any failure while building or inserting the record is logged and dropped, so
                    // the page sees no error.
                    try {
                        CourseCardDatabase database = CourseCardDatabase.getInstance(BaseApplication.instance);
                        LessonStarRecord record = new LessonStarRecord(course.id, BaseApplication.instance.userInfo.id, lesson.lessonId, lesson.mediaId, lesson.chapterId, status);
                        database.getCardDao().insert(record);
                    } catch (Exception e) {
                        LogFiles.logError(e);
                    }
                });
            }

            @JavascriptInterface
            public void onNextLesson() {
                if (course == null || lesson == null) return;
                // A null or empty lesson list does nothing. If the current lesson matches the last
                // entry, such as the third of three, only a toast shows; otherwise the exam closes
                // and a PositionHolder with this lesson and its index is posted.
                if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(course.lessonList)) {
                    if (course.lessonList.get(course.lessonList.size() - 1).matches(lesson)) {
                        showToastRes(R.string.last_lesson);
                    } else {
                        closeWebPage();
                        EventBus.getDefault().post(new PositionHolder(lesson, lessonIndex));
                    }
                }
            }
        }, "CourseWebInterface");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false keeps every navigation inside this WebView instead of handing it
                // elsewhere.
                return false;
            }
        });
    }

    @Override
    protected void onForegroundStart() {
        // Nothing is reported unless the caller enabled statistics; a course alone gets a
        // viewer-study report, and a course with a lesson also gets a lesson-study report.
        if (statisticEnabled) {
            if (course != null) {
                StatisticService.startViewerStudy(this, course, null, timestamp);
            }

            if (lesson != null) {
                if (course != null) {
                    StatisticService.startLessonStudy(this, course, lesson, timestamp);
                }
            }
        }
    }

    @Override
    protected void onForegroundStop() {
        if (statisticEnabled) {
            // On stop, a report goes out only when both course and lesson are known.
            if (course != null && lesson != null) {
                StatisticService.startViewerStudyWithLesson(this, course, null, timestamp, lesson);
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_course_exam);
        ButterKnife.bind(this);

        // Missing int extras become -1 and a missing statistics flag becomes false.
        Intent extra = getIntent();
        url = extra.getStringExtra("KEY_DATA");
        course = (Book) extra.getSerializableExtra("KEY_BOOK");
        lesson = (MediaItem2) extra.getSerializableExtra("KEY_LESSON");
        timestamp = extra.getStringExtra("KEY_BV");
        statisticEnabled = extra.getBooleanExtra("2", false);
        lessonIndex = extra.getIntExtra("3", -1);
        correctCount = extra.getIntExtra("4", -1);
        totalCount = extra.getIntExtra("5", -1);

        initWebView();
        loadExamPage();

        if (savedInstanceState == null) {
            onFirstOpen();
        }
    }

    @Override
    protected void onDestroy() {
        // Tear down the WebView before the superclass finishes destruction.
        initToast();
        super.onDestroy();
    }
}
