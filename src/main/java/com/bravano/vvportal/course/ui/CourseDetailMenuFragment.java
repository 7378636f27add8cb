/*
 * Shows a course's units and lessons in a RecyclerView and opens the chosen content. onCreate
 * reads the book, course, template and optional exam list from the arguments, and onCreateView
 * relies on them. onCreateView calls loadData, which reads the reading record on an IO thread and
 * then, on the main thread, picks the list to show from the template: the course menu, the
 * template items or the exam list. Unit clicks expand a unit or post a play event, and lesson
 * clicks open the media by its type. The shared recordProgress changes with clicks and is reloaded
 * by EventBus events, and a refresh redraws the adapter. onDestroyView stops pending work before
 * the views are unbound.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.BaseFragment;
import com.bravano.vvportal.activity.BaseAppActivity;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.customview.PopupFragmentTitle;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.classroom.ContentItem;
import com.bravano.vvportal.download.ContentLauncher;
import com.bravano.vvportal.download.task.DownloadCallback;
import com.bravano.vvportal.download.task.DownloadRequest;
import com.bravano.vvportal.download.task.DownloadResult;
import com.bravano.vvportal.download.task.RangeTask;
import com.bravano.vvportal.download.task.TaskParams;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.holder.PreMaterialRefreshEvent;
import com.bravano.vvportal.holder.FlagFileHolder;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookDetailData;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.statistic.StatisticLogger;
import com.bravano.vvportal.util.ListUtils;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseDetailMenuFragment extends BaseFragment {

    /**
     * Bundle keys written by buildArguments and the factory methods, and read back in onCreate.
     */
    private static final String KEY_BOOK = "KEY_BOOK";
    private static final String KEY_COURSE = "KEY_COURSE";
    private static final String KEY_TEMPLATE = "KEY_TEMPLATE";
    private static final String KEY_EXAM_LIST = "KEY_EXAM_LIST";
    private static final String KEY_IS_SELECT = "KEY_IS_SELECT";
    private static final String KEY_IS_SELECT_FIRST_OPEN = "KEY_IS_SELECT_FIRST_OPEN";

    @BindView(R.id.rv_course_detail_menu)
    RecyclerView rv;

    @BindView(R.id.pft_course_menu)
    PopupFragmentTitle pft;

    /**
     * Host activity, set in onAttachContext and used for prompts and for opening content.
     */
    BaseAppActivity activity;

    private Unbinder unbinder;
    private CompositeDisposable disposables;

    private Book book;
    private Course course;
    private ContentItem template;
    /**
     * The current reading position: unit, lesson and media. loadRecords loads or creates it,
     * clicks overwrite its indices, and showMenuList hands it to each new adapter.
     */
    private MediaRecord recordProgress;
    private ArrayList<MediaItem> examList;
    /**
     * Replaced by every showMenuList call. refreshRecordState also uses it from a background
     * thread.
     */
    private CourseMenuUnitAdapter adapter;

    /**
     * True only when there is no saved state, so the automatic expand and scroll run on a fresh
     * start and not after recreation.
     */
    private boolean isFirstCreate;
    /**
     * Select mode shows the title bar and posts RangeTask instead of TaskParams for free-mode
     * plays.
     */
    private boolean isSelect;

    /**
     * 15dp in pixels, used as top and bottom list padding in exam mode.
     */
    private float padding;

    /**
     * Random per instance and kept across recreation under the key "1".
     */
    private String instanceId;
    /**
     * This handler runs the delayed refresh. It is cleared in onDestroyView so no callback reaches a
     * destroyed view.
     */
    private Handler handler = new Handler();


    /**
     * Plain menu instance; no exam list, so examList is null in onCreate.
     */
    public static CourseDetailMenuFragment newInstance(Book book, Course course, ContentItem template) {
        Bundle args = buildArguments(book, course, template);
        CourseDetailMenuFragment fragment = new CourseDetailMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance but also stores the exam list that exam templates display.
     */
    public static Fragment newInstanceWithExams(Book book, Course course, ContentItem template, ArrayList<MediaItem> examList) {
        Bundle args = buildArguments(book, course, template);
        args.putSerializable(KEY_EXAM_LIST, examList);
        Fragment fragment = new CourseDetailMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a select-mode instance. Both flags go in the arguments.
     */
    public static CourseDetailMenuFragment newSelectInstance(Book book, Course course, ContentItem template, boolean toSelectFirstOpen) {
        Bundle args = buildArguments(book, course, template);
        args.putBoolean(KEY_IS_SELECT, true);
        args.putBoolean(KEY_IS_SELECT_FIRST_OPEN, toSelectFirstOpen);
        CourseDetailMenuFragment fragment = new CourseDetailMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static Bundle buildArguments(Book book, Course course, ContentItem template) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK, book);
        args.putSerializable(KEY_COURSE, course);
        args.putSerializable(KEY_TEMPLATE, template);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail_menu, container, false);
        unbinder = ButterKnife.bind(this, view);

        disposables = new CompositeDisposable();

        // A null savedInstanceState means a fresh creation, which allows the first-open auto
        // selection.
        isFirstCreate = savedInstanceState == null;

        // Must come after the disposables are created, because loadData adds its subscription to
        // them.
        loadData();

        // The fragment registers for events here, while the view exists. onDestroyView unregisters it, so
        // events stop when the view goes away.
        EventBus.getDefault().register(this);

        //拦截触摸事件，不向下层传递
        view.setOnTouchListener((v, event) -> true);

        return view;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The cast assumes the host extends BaseAppActivity; any other host throws
        // ClassCastException here.
        activity = (BaseAppActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 15dp to pixels, for example 30px at a density of 2.0.
        padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

        Bundle args = getArguments();

        // getArguments is used without a null check, so the fragment must be built by one of the
        // factory methods.
        book = (Book) args.getSerializable(KEY_BOOK);
        course = (Course) args.getSerializable(KEY_COURSE);
        template = (ContentItem) args.getSerializable(KEY_TEMPLATE);
        examList = (ArrayList<MediaItem>) args.getSerializable(KEY_EXAM_LIST);
        isSelect = args.getBoolean(KEY_IS_SELECT, false);
        boolean toSelectFirstOpen = args.getBoolean(KEY_IS_SELECT_FIRST_OPEN, false);

        // Restores the id saved by onSaveInstanceState, or creates a new one on a fresh start.
        instanceId = savedInstanceState != null ? savedInstanceState.getString("1") : UUID.randomUUID().toString();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("1", instanceId);
    }

    private void loadData() {

        // loadRecords(false) loads or creates only the book record, without page records, on the
        // IO thread. refreshView then builds the list on the main thread after completion.
        disposables.add(io.reactivex.Completable.create(emitter -> {

            loadRecords(false);

            emitter.onComplete();

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> {

            refreshView();

        }, LogFiles::logError));
    }

    /**
     * Builds the course menu, and on first creation automatically opens a unit: the one at the
     * recorded unitIndex, or the first row when there is no record.
     */
    private void scrollToPlayingItem() {

        showMenuList(course.menuItems);

        if (isFirstCreate) {

            List<MediaItem> allData = adapter.getData();

            // Looks for the first collapsed unit row whose unitIndex matches the record. Rows that
            // are already expanded are skipped, so a unit is never collapsed here.
            if (recordProgress != null && recordProgress.unitIndex != -1) {
                int count = allData.size();
                int recordI = -1;
                for (int i = 0; i < count; i++) {
                    MediaItem item = allData.get(i);
                    if (item.unitIndex == recordProgress.unitIndex && !item.expanded && item.isUnit()) {
                        recordI = i;
                        break;
                    }
                }
                final int finalI = recordI;
                if (recordI != -1) {

                    // Posted so that it runs after the RecyclerView has laid out the new adapter.
                    // The rv check covers a view unbound in the meantime.
                    rv.post(() -> {
                        if (rv != null)
                            selectItem(adapter, finalI, true, recordProgress.unitIndex + 1);
                    });
                }
            } else {
                // An empty or missing list leaves nothing to auto-open.
                if (!ListUtils.isNotEmpty(allData)) return;
                MediaItem item = allData.get(0);
                if (!item.expanded && item.isUnit()) {
                    rv.post(() -> {
                        if (rv != null)
                            clickItem(adapter, 0, true);
                    });
                }
            }
        }
    }

    private void refreshView() {

        // With no template or a normal one, the course menu is shown with record-based auto
        // selection.
        if (template == null || template.isNormal()) {
            scrollToPlayingItem();
            return;
        }

        if (template.usesTemplateItems()) {
            showMenuList(course.templateItems);

            // Template items are expanded fully, but only on first creation, so a restored
            // expansion state is kept.
            if (isFirstCreate) adapter.expandAll();
            return;
        }

        // Exam mode shows examList expanded and padded on first creation. Any other template kind
        // builds no list here.
        if (template.isExam()) {
            // 考试
            showMenuList(examList);

            if (isFirstCreate) {
                adapter.expandAll();

                rv.setPadding(0, (int) padding, 0, (int) padding);
            }

            return;
        }

    }

    //刷新当前View
    private void refreshRecordState() {

        // Reloads the record together with page records on the IO thread and passes it to the
        // adapter there. Only the redraw runs on the main thread.
        disposables.add(io.reactivex.Completable.create((emitter) -> {

            // 载入阅读记录
            loadRecords(true);

            // Reads the field once, so that the null check and updateRecord use the same adapter
            // even if the main thread replaces it.
            CourseMenuUnitAdapter a = adapter;
            if (a != null) a.updateRecord(recordProgress);

            emitter.onComplete();

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> {

            if (adapter != null) adapter.notifyDataSetChanged();

        }, LogFiles::logError));
    }

    /**
     * Does nothing unless the book keeps records. With isBookRecordLoaded false, only
     * recordProgress is set; with true, page records are also attached to the items that the
     * current mode displays.
     */
    private void loadRecords(boolean isBookRecordLoaded) {
        if (book.hasRecord()) {

            //加载进度
            recordProgress = RecordHelper.getBookRecord(book.id);
            //如果没有进度记录
            if (recordProgress == null) {
                // With no saved record, a default record is built and stored. Its -1 positions
                // mean that nothing has been read yet, so scrollToPlayingItem falls back to the
                // first row.
                int bookType = RecordHelper.getRecordType(book);
                int mediaCount = course.mediaItems.size();
                recordProgress = new MediaRecord(BaseApplication.instance.userInfo.id, book.id, book.ownerId, book.type, bookType, -1, -1, -1, -1, mediaCount, -1, -1L);
                RecordHelper.resetBookRecord(recordProgress);
            }

            if (!book.isSimpleCourse()) {

                if (isBookRecordLoaded) {
                    // Only exam items that have media get a page record.
                    if (template != null && template.isExam()) {

                        for (MediaItem item : examList)
                            if (item.media != null)
                                item.media.pageRecord = RecordHelper.getPageRecord(book.id, item.media.id);

                        // Exam and template modes update only their own items, not
                        // course.mediaItems.
                        return;
                    }

                    if (template != null && template.usesTemplateItems()) {

                        for (MediaItem item : course.templateItems)
                            item.media.pageRecord = RecordHelper.getPageRecord(book.id, item.media.id);

                        return;
                    }

                    // The normal mode fills the page records of all course media.
                    for (MediaItem2 item : course.mediaItems)
                        item.pageRecord = RecordHelper.getPageRecord(book.id, item.id);
                }

            } else {

                // Simple courses always use course.mediaItems, whatever the template.
                if (isBookRecordLoaded)
                    for (MediaItem2 item : course.mediaItems)
                        item.pageRecord = RecordHelper.getPageRecord(book.id, item.id);
            }
        }
    }

    /**
     * Collapses an expanded unit. Otherwise it expands the unit and, after layout, scrolls to the
     * row after it: realI + 1 for a record-driven open, or i + 1, the first child, for a click.
     */
    private void toggleExpandAndScroll(BaseQuickAdapter a, int i, MediaItem item, int realI) {
        if (item.expanded)
            a.collapse(i);
        else {
            a.expand(i);

            rv.post(() -> {
                if (rv == null) return;
                if (realI != -1) {
                    int top = realI + 1;
                    rv.scrollToPosition(top);
                    if (top > 7) EventBus.getDefault().post(new DownloadResult());
                } else
                    rv.scrollToPosition(i + 1);
            });
        }
    }

    /**
     * In free mode, rows that are not expandable top-level units act as play targets. A manual
     * click checks the lock, moves the record to that row and posts a play event; an automatic
     * click does nothing. Outside free mode, only top-level units with children react, by
     * toggling.
     */
    private void handleItemClick(BaseQuickAdapter a, int i, MediaItem item, boolean isAuto, int realI) {

        if (course.isFreeMode()) {
            if (item.level != 0 || item.children.isEmpty() || !item.canExpand()) {
                // 自动点击不打开媒体
                if (!isAuto) {
                    if (!item.unlocked) {
                        showLockedTip(item);
                        return;
                    }

                    if (recordProgress != null) {
                        recordProgress.unitIndex = item.unitIndex;
                        recordProgress.lessonIndex = item.lessonIndex;
                    }

                    a.notifyItemChanged(i);

                    if (a instanceof CourseMenuUnitAdapter) {
                        ((CourseMenuUnitAdapter) a).refreshRecordItem();
                    }

                    // The array carries unitIndex, then lessonIndex, into the posted event.
                    postPlayEvent(new int[]{item.unitIndex, item.lessonIndex}, item, i);
                }
                return;
            }
        } else if (item.level != 0 || item.children.isEmpty()) {
            return;
        }

        toggleExpandAndScroll(a, i, item, realI);
    }

    /**
     * realI -1 makes an expansion scroll relative to the clicked row.
     */
    private void clickItem(BaseQuickAdapter a, int i, boolean isAuto) {

        selectItem(a, i, isAuto, -1);
    }

    /**
     * Unit rows go to handleItemClick. Lesson rows open their resource only on a manual click, and
     * all other rows are ignored.
     */
    private void selectItem(BaseQuickAdapter a, int i, boolean isAuto, int realI) {

        MediaItem item = (MediaItem) a.getItem(i);
        if (item == null) return;

        if (item.isUnit())
            handleItemClick(a, i, item, isAuto, realI);
        else if (item.isLesson())
            if (!isAuto)
                openResource(item, a, i);
    }

    /**
     * limitType 1 shows the login prompt and 2 hands the book to the activity's check. Any other
     * value shows nothing.
     */
    private void showLockedTip(MediaItem item) {
        int limitType = item.limitType;
        if (limitType == 1)
            activity.showLoginPrompt();
        else if (limitType == 2)
            activity.handleMediaItemChecked(book, "");
    }

    /**
     * Locked lessons only show the tip. Outside free mode, the record is moved to this lesson
     * first. Then the first matching media type wins: link, book or section, linked book, then
     * playable or viewable. Each branch saves or updates the record in its own way.
     */
    private void openResource(MediaItem item, BaseQuickAdapter a, int i) {
        if (!item.unlocked) {
            showLockedTip(item);
            return;
        }

        // In free mode the record is not updated when a lesson opens.
        if (course != null && !course.isFreeMode()) {
            if (recordProgress != null) {
                recordProgress.mediaId = item.media.id;
                recordProgress.mediaType = item.media.type;

                try {
                    recordProgress.unitIndex = item.unitIndex;
                    recordProgress.lessonIndex = item.lessonIndex;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                a.notifyItemChanged(i);
                if (a instanceof CourseMenuUnitAdapter) {
                    ((CourseMenuUnitAdapter) a).refreshRecordItem();
                }
            }
        }

        if (item.media.isLink()) {
            activity.playMediaAndBrowse(item.media, book, false);

            RecordHelper.runRecordUpdates(course, book, item.media);
            return;
        }

        // Opens the current book at this lesson's media id. This branch saves no record.
        if (item.media.isBook() || item.media.isBookSection()) {

            if (book != null) {
                BookManager.getInstance().openBookAtLesson(activity, book.id, book.ownerId, book.ownerKey, book.code, book.bookType, item.media.id, false);
            }
            return;
        }

        // The linked book is opened asynchronously, but the record is saved at once, before the
        // book opens.
        if (item.media.isLinkedBook()) {
            loadBookAndOpen(item); //优先用链上的课本信息 找不到再用外部的
            RecordHelper.saveBookRecordAsync(recordProgress);
            return;
        }

        if (item.media.isPlayable() || item.media.isViewable()) {
            ContentLauncher.launch(activity, item.media, book, item.media.type, -1, item.order, false);
            RecordHelper.saveBookAndMedia(recordProgress, book, item.media);
        }
    }

    /**
     * Visibility follows whether the list is empty. Each call creates a new adapter with the
     * current recordProgress, and its row clicks go to clickItem as manual clicks.
     */
    private void showMenuList(ArrayList<MediaItem> list) {

        if (list != null && !list.isEmpty())
            rv.setVisibility(View.VISIBLE);
        else
            rv.setVisibility(View.GONE);

        if (isSelect) {
            //选择模式时显示标题栏
            pft.setPTFReturnCallback(() -> {
                // The title bar's return action is sent as a DownloadCallback event.
                EventBus.getDefault().post(new DownloadCallback());
            });
            pft.setTitle(book.name);
            pft.setVisibility(View.VISIBLE);
        } else {
            pft.setVisibility(View.GONE);
        }

        adapter = new CourseMenuUnitAdapter(list, book, course.isFreeMode(), recordProgress);

        ViewHelper.setupRecyclerView(rv);

        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter.setOnItemClickListener((a, v, i) -> clickItem(a, i, false));
    }

    /**
     * In free mode, select mode posts a RangeTask and the normal mode posts a TaskParams; both
     * carry the same fields.
     */
    private void postPlayEvent(int[] rowAndPage, MediaItem item, int i) {
        if (isSelect) {
            EventBus.getDefault().post(new RangeTask(book, course, item, i, rowAndPage[0], rowAndPage[1]));
        } else {
            EventBus.getDefault().post(new TaskParams(book, course, item, i, rowAndPage[0], rowAndPage[1]));
        }
    }

    /**
     * Looks up the linked book in the local databases on an IO thread, and on success opens it on
     * the main thread. When the book is not found locally, the Single never emits; instead, either
     * a network request with a CourseDetailMenuCallback is made or the activity shows that the
     * feature is unavailable.
     */
    private void loadBookAndOpen(MediaItem item) {

        io.reactivex.disposables.Disposable disposable = Single.create((io.reactivex.SingleEmitter<Book> emitter) -> {

            // Both databases are closed in finally, even if getBook throws.
            DatabaseConnection conn = DatabaseManager.getInstance().openDatabase();

            DbConnection courseDbConnection = CourseDatabase.getInstance().openDatabase();

            Book needOpenBook = null;
            // A failed lookup is only printed, leaving needOpenBook null, so the network path is
            // taken.
            try {
                needOpenBook = BookDao.getInstance().getBook(conn, courseDbConnection, item.media.linkedBookId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().closeDatabase();
                CourseDatabase.getInstance().closeDatabase();
            }

            if (needOpenBook == null) {
                if (NetworkUtils.isNetworkAvailable()) {
                    // Inside this lambda, this is the fragment.
                    NetworkUtils.requestBookInfo(false, book.ownerId, book.ownerKey, item.media.linkedOwnerId, item.media.linkedBookId, null, new CourseDetailMenuCallback(this, item));
                } else {
                    activity.showFeatureUnavailable();
                }
            } else {
                emitter.onSuccess(needOpenBook);
            }

        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe((needOpenBook) -> {

            openBook(item, needOpenBook);

        }, LogFiles::logError);
        disposables.add(disposable);
    }

    /**
     * Acts only for linked-book media and a non-null book, and logs a content event after opening.
     */
    private void openBook(MediaItem item, Book needOpenBook) {
        if (item.media.isLinkedBook()) {

            if (needOpenBook == null) return;

            BookManager.getInstance().openBookWithItem(activity, needOpenBook.id, needOpenBook.bookType, book, item.media);

            StatisticLogger.logContentEvent(item.media, book);
        }
    }

    /**
     * Opens a book delivered as a FlagFileHolder. A missing item or missing detail data is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(FlagFileHolder holder) {
        MediaItem item = holder.file;
        if (item == null) return;

        BookDetailData bookDetailData = holder.flag;
        if (bookDetailData == null) return;

        openBook(item, bookDetailData.book);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlight(DownloadRequest holder) {
        // Each event schedules another refresh 500ms later; repeated events are not merged.
        handler.postDelayed(this::refreshRecordState, 500);
    }

    /**
     * POSTING runs on the caller's thread. refreshRecordState moves its own work to the IO and
     * main threads.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRecordPullSuccess(RecordPairHolder holder) {
        refreshRecordState();
    }

    /**
     * Only replaces recordProgress; no list refresh is triggered here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRefreshPreMaterial(PreMaterialRefreshEvent holder) {
        if (book != null && book.hasRecord()) {
            recordProgress = RecordHelper.getBookRecord(book.id);
        }
    }

    /**
     * Clearing the disposables and handler callbacks stops loadData, refreshRecordState and the
     * delayed refresh from reaching unbound views. unbind then nulls rv and pft, which the posted
     * lambdas check.
     */
    @Override
    public void onDestroyView() {
        disposables.clear();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }
}
