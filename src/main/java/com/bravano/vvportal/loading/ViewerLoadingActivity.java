/*
 * Shows a loading screen while a book or course named by intent extras is prepared, then hands off
 * to the viewer. onCreate builds a BookOpenPresenter, reads the extras, picks the book or course
 * panel and, on a fresh start, asks OfflineController to begin opening. EventBus events then drive
 * the flow: LoadState results are passed to the presenter to open, DownloadProgressEvent moves the
 * progress bar, and BookClosedEvent reopens or closes the screen. Once startViewer runs,
 * viewerStarted is set and the screen finishes a second later; closing before that cancels the
 * pending open. Both database singletons are opened through the shared singleExecutor at creation
 * and closed through it at destruction.
 */
package com.bravano.vvportal.loading;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.activity.WifiAlertActivity;
import com.bravano.vvportal.bugfix.BugFixHelper;
import com.bravano.vvportal.download.OfflineController;
import com.bravano.vvportal.customview.BookDownloadProgressBar;
import com.bravano.vvportal.data.book.open.model.LoadResult;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.image.ImageLoader;
import com.bravano.vvportal.loading.state.BookClosedEvent;
import com.bravano.vvportal.loading.state.DownloadProgressEvent;
import com.bravano.vvportal.loading.state.LoadState;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.util.ClickGuard;
import com.bravano.vvportal.bookopen.BookManager;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图书及课程跳转页
 */
public class ViewerLoadingActivity extends WifiAlertActivity implements LoadingView {
    @BindView(R.id.iv_loading_gif)
    ImageView ivGIF;

    @BindView(R.id.bdpb_viewer_loading)
    public BookDownloadProgressBar bookDownloadProgressBar;

    @BindView(R.id.tv_viewer_loading_progress)
    public TextView tv;

    @BindView(R.id.ll_viewer_loading_book)
    public View groupBook;

    @BindView(R.id.ll_viewer_loading_course)
    public View groupCourse;

    /**
     * True for any of the three course types; selects the course panel and skips the progress bar
     * setup.
     */
    private boolean isCourse;
    private boolean openMediaPlaylist;
    private int lessonId;
    private int bookId;
    private int bookType;
    /**
     * Last percentage shown for this book; saved across recreation so showNotWifiAlert can redraw
     * it at once.
     */
    private int downloadProgress;
    /**
     * Set once the viewer is launched and saved in the instance state; when restored as true,
     * onCreate finishes immediately, and while true finishAndExit does not cancel the open.
     */
    private boolean viewerStarted;
    /**
     * Last openable result received in a LoadState; kept so a later LoadState without data, or a
     * reopen BookClosedEvent, can open it again.
     */
    private LoadResult bookModel;
    /**
     * Delayed finish scheduled by startViewer; disposed in onDestroy so it cannot fire after the
     * activity is gone.
     */
    private Disposable disposable;

    private LoadingPresenter presenter;

    @Override
    public WindowManager getWindowManagerView() {
        return getWindowManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewer_activity_loading_book);
        // Binding must follow setContentView, because the annotated views are looked up in that
        // layout.
        ButterKnife.bind(this);

        showLoading();

        // Constructing the presenter is expected to call attachView on this view, which assigns
        // the presenter field; the next line would fail with a null presenter otherwise.
        new BookOpenPresenter(this, this);
        // Paired with presenter.onShow in onDestroy.
        presenter.onHide();

        ClickGuard.init(this);

        // Must run before registerReceiver2 and the check below, which depend on isCourse, bookId
        // and viewerStarted.
        readArguments(savedInstanceState);

        registerReceiver2();

        // The subscriber methods compare each event's id against bookId, so registration comes
        // after the extras are read.
        EventBus.getDefault().register(this);

        // A missing KEY_BOOK_ID (-1), or a viewer already started before recreation, closes the
        // screen; on recreation with the viewer not yet started, no new open is requested.
        if (bookId != -1 && !viewerStarted) {
            if (savedInstanceState == null) {
                OfflineController.startOpen(bookId, bookType, true);
            }
        } else {
            finishAndExit();
        }
    }

    /**
     * Shows either the book or the course panel by isCourse; only the book panel gets the progress
     * bar set up, and both cases load the progress animation into ivGIF.
     */
    private void registerReceiver2() {
        if (isCourse) {
            groupBook.setVisibility(View.GONE);
            groupCourse.setVisibility(View.VISIBLE);
        } else {
            groupBook.setVisibility(View.VISIBLE);
            groupCourse.setVisibility(View.GONE);
            showNotWifiAlert();
        }

        ImageLoader.with(this).load(R.mipmap.gif_progress).into(ivGIF);
    }

    /**
     * Missing extras default to -1 for ids and type; viewerStarted and downloadProgress are
     * restored only when the activity is recreated.
     */
    private void readArguments(Bundle savedInstanceState) {
        Intent intent = getIntent();
        bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        lessonId = intent.getIntExtra("KEY_BOOK_LESSON_ID", -1);
        bookType = intent.getIntExtra("KEY_BOOK_TYPE", -1);
        openMediaPlaylist = intent.getBooleanExtra("KEY_OPEN_MEDIA_PLAYLIST", false);

        if (savedInstanceState != null) {
            viewerStarted = savedInstanceState.getBoolean("KEY_VIEWER_START", false);
            downloadProgress = savedInstanceState.getInt("KEY_DOWNLOAD_PROGRESS", 0);
        }

        isCourse = BookTypes.isCourse(bookType) || BookTypes.isLessonCourse(bookType) || BookTypes.isCourseBook(bookType);
    }

    /**
     * Styles the bar, sets its default to 0, then redraws the saved downloadProgress, so a value
     * of 40 restored after recreation shows "40%" straight away.
     */
    private void showNotWifiAlert() {
        bookDownloadProgressBar.setBgProgressColor(getResources().getColor(R.color.progress_bar_bg_viewer_loading));
        bookDownloadProgressBar.setProgressColor(getResources().getColor(R.color.text_viewer_loading));
        bookDownloadProgressBar.setDefProgress(0);
        onDownloadProgress(bookId, downloadProgress);
    }

    @Override
    public boolean isOpenMediaPlaylist() {
        return openMediaPlaylist;
    }

    @Override
    public void showLoadError() {
        showToastRes(R.string.sts_14021);
    }

    @Override
    public int getLessonId() {
        return lessonId;
    }

    /**
     * Cancels the pending open only when the viewer has not been started, so finishing after the
     * handoff leaves that open in place.
     */
    @Override
    public void finishAndExit() {
        if (!viewerStarted) {
            OfflineController.cancelOpen(bookId);
        }
        finish();
        BugFixHelper.apply(getApplication());
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching the activity while it is torn down.
        EventBus.getDefault().unregister(this);

        presenter.onShow();

        if (disposable != null) {
            disposable.dispose();
        }

        // Closes the databases opened by showLoading in onCreate.
        initToast();

        super.onDestroy();
    }

    /**
     * Closes both database singletons through the shared singleExecutor, the counterpart of
     * showLoading.
     */
    protected void initToast() {
        BaseApplication.instance.singleExecutor.execute(() -> {
            CourseDatabase.getInstance().close();
            DatabaseManager.getInstance().close();
        });
    }

    protected void showLoading() {
        BaseApplication.instance.singleExecutor.execute(() -> {
            CourseDatabase.getInstance().open();
            DatabaseManager.getInstance().open();
        });
    }

    @Override
    protected void onPause() {
        // needsRefresh is cleared while this screen is paused and set again in onResume.
        BaseApplication.instance.needsRefresh = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        BaseApplication.instance.needsRefresh = true;
        super.onResume();
    }

    @Override
    public void startViewer(Intent intent, int requestCode) {
        // Set before launching, so the delayed finishAndExit below does not cancel the open.
        viewerStarted = true;
        // The Completable completes at once; delay moves completion to the computation scheduler
        // and observeOn brings finishAndExit back to the main thread, while errors go to LogFiles.
        BookManager.getInstance().startBookIntent(this, intent, requestCode);

        // close this page one second after the viewer has been started
        disposable = Completable.create(io.reactivex.CompletableEmitter::onComplete)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finishAndExit, LogFiles::logError);
    }

    @Override
    public void attachView(LoadingPresenter presenter) {
        this.presenter = presenter;
        // Auto-start is enabled as soon as the presenter is attached, before any open request is
        // made.
        this.presenter.setAutoStart(true);
    }

    @Override
    public void onDownloadProgress(final int book_id, final int progress) {
        // The callback may arrive off the main thread, so view updates are posted with
        // runOnUiThread. Progress for another book is dropped, as is any progress when no book id
        // was given; for example, book_id 7 with progress 40 on a screen for book 7 stores 40,
        // shows "40%" and fills the bar to 40.
        runOnUiThread(() -> {
            if (bookId != -1 && bookId == book_id) {
                downloadProgress = progress;
                tv.setText(String.format(Locale.getDefault(), "%d%%", progress));
                bookDownloadProgressBar.setProgress(progress);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishViewNotOpenBook(BookClosedEvent event) {
        // A reopen for this book opens the cached result only if it belongs to the same book;
        // otherwise, including a reopen with nothing cached, an id of -1 closes any loading screen
        // and a matching id closes this one.
        if (event.reopen && event.bookId == bookId && bookModel != null && bookModel.bookId == bookId) {
            presenter.openBook(bookModel);
        } else if (event.bookId == -1 || bookId == event.bookId) {
            finishAndExit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishViewOpenBook(LoadState loadState) {
        // hasData with null data closes the screen, and a non-openable result is ignored. An
        // openable result is cached even when its id differs, but only a result for this book is
        // opened, with auto-start and its own cache flag.
        if (loadState.hasData) {
            if (loadState.data != null) {
                if (loadState.data.openable) {
                    bookModel = loadState.data;
                    if (bookModel.bookId == bookId) {
                        presenter.openBookAtPage(bookModel, loadState.fromCache, true);
                    }
                }
            } else {
                finishAndExit();
            }
        } else {
            // Without data, the cached result for this book is opened again with fromCache and
            // autoStart both false.
            if (bookModel != null && bookModel.bookId == bookId) {
                presenter.openBookAtPage(bookModel, false, false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these two values come from the saved state; readArguments takes the rest from the
        // intent again.
        outState.putBoolean("KEY_VIEWER_START", viewerStarted);
        outState.putInt("KEY_DOWNLOAD_PROGRESS", downloadProgress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateProgress(DownloadProgressEvent event) {
        // Only events of a book type reach the bar; onDownloadProgress then filters by id.
        if (BookTypes.isBook(event.type)) {
            onDownloadProgress(event.bookId, event.progress);
        }
    }
}
