/*
 * Opens a downloaded book in the viewer that fits its type, doing database work on an RxJava io
 * thread and handing results to the main thread. openBookAtPage leads to handleOpenRequest, which
 * checks readiness and decides whether to open now. openAfterDelay then runs prepareIntent, which
 * loads the book, builds a PDF ViewerState, an EPubXState or a MediaPlayInfo, parks it in a static
 * field of the target activity and sets the intent's class, and the view starts the intent 300 ms
 * later. The cancelled flag, set by onShow and cleared by onHide, lets prepareIntent stop between
 * steps. Each worker opens both database connections and closes them in a finally block.
 */
package com.bravano.vvportal.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.util.BookTypes;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.common.FontFamilyUtil;
import com.bravano.vvportal.database.dao.book.BookDao;
import com.bravano.vvportal.database.dao.course.BookDatabaseManager;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseConnection;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.database.helper.connection.DbConnection;
import com.bravano.vvportal.device.DeviceUtil;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.state.EPubXState;
import com.bravano.vvportal.epubx.toolbar.FontBean;
import com.bravano.vvportal.epubx.util.NoteSync;
import com.bravano.vvportal.logs.LogFiles;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.event.MediaPlaybackEvent;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.reader.MaterialRecordHolder;
import com.bravano.vvportal.reader.data.open.bean.BookRecord;
import com.bravano.vvportal.data.book.open.model.LoadResult;
import com.bravano.vvportal.reader.book.state.ViewerState;
import com.bravano.vvportal.reader.page.link.model.PageLinks;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.record.RecordDatabase;
import com.bravano.vvportal.record.RecordHelper;
import com.bravano.vvportal.settings.ReaderSettings;
import com.bravano.vvportal.util.FileNameUtils;
import com.bravano.vvportal.support.state.BookStateChecker;
import com.bravano.vvportal.util.FilePaths;
import com.bravano.vvportal.util.HtmlTextUtils;
import com.bravano.vvportal.utils.PageModeHelper;
import com.bravano.vvportal.util.PageTurnHelper;
import com.bravano.vvportal.utils.RecordConverter;
import com.bravano.vvportal.viewer.questionbank.data.store.QuestionBankRepository;
import com.bravano.vvportal.viewer.questionbank.data.store.QuestionResultStore;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookOpenPresenter implements LoadingPresenter {

    /**
     * Holds only the delayed opens made by openAfterDelay, so onShow can drop them; the
     * subscriptions made in openBook and openBookAtPage are not added here.
     */
    private final CompositeDisposable disposables;

    private final LoadingView view;
    private final Context context;
    /**
     * Read by prepareIntent on the io thread, once after loading the book and once after building
     * the viewer state; true from onShow until onHide.
     */
    private boolean cancelled;
    /**
     * Set through setAutoStart; when true, a successful prepareIntent registers the opened book's
     * ids with BookManager.
     */
    private boolean recordLogEnabled;

    /**
     * The presenter registers itself with the view before the context is stored, so attachView
     * must not call back into anything that uses context.
     */
    public BookOpenPresenter(LoadingView view, Context context) {
        this.view = view;
        this.disposables = new CompositeDisposable();
        this.view.attachView(this);

        this.context = context;
    }

    private Book loadBookInfo(DatabaseConnection databaseConnection, DbConnection courseDatabase, int bookId) {
        return BookDao.getInstance().getBook(databaseConnection, courseDatabase, bookId);
    }

    /**
     * Only in channel mode is a chapter loaded: the first chapter of the first channel returned by
     * getBookSets with argument 5. An empty list or chapter list throws here, and prepareIntent's
     * catch turns that into finishAndExit. Outside channel mode every builder receives a null
     * chapter.
     */
    private ChapterInfo loadFirstChapter(DatabaseConnection databaseConnection, DbConnection courseDatabase){
        if (CommonUtils.isChannelMode()) {
            List<?> channels = BookDao.getInstance().getBookSets(databaseConnection, courseDatabase, 5);
            Channel channel = (Channel) channels.get(0);
            return channel.chapters.get(0);
        }
        return null;
    }

    /**
     * Fills the shared reader fields through fillReaderParams, then adds notes, the saved page
     * position, reader settings, file paths and a font list read from configuration JSON.
     */
    private EPubXState buildEpubParams(DatabaseConnection databaseConnection,
                                       DbConnection courseDatabase,
                                       Book book,
                                       ChapterInfo chapter,
                                       LoadResult result) throws IOException, JSONException {
        EPubXState state = new EPubXState();
        state.rootPath = FontFamilyUtil.getFontDir(false) + File.separator;

        BookRecord record = fillReaderParams(courseDatabase, state, book, chapter, result);

        // Without a logged-in user the notes are an empty list rather than null, so the reader can
        // iterate them unconditionally.
        state.notes = BaseApplication.instance.userInfo != null
                ? BookDatabaseManager.getInstance().getNotes(courseDatabase, result.bookId, BaseApplication.instance.userInfo.userId)
                : new ArrayList<>();

        // The -1 argument asks for the book's page record. A found record restores index and
        // offset and becomes the holder's current record; otherwise noRecord tells the reader
        // there is no saved position.
        MaterialRecord pageRecord = RecordHelper.getPageRecord(book.bookId, -1);
        if (pageRecord != null) {
            state.pageIndex = (int) pageRecord.materialPosition;
            state.pageOffset = (float) pageRecord.materialSubPosition;
            MaterialRecordHolder.currentRecord = RecordConverter.fromRecord(pageRecord);
        } else {
            state.noRecord = true;
        }

        state.catalogBookId = book.bookId;
        state.sourceType = book.sourceType;
        // An index below 1 becomes page 1 at offset 0 and is written back as the book's record, so
        // for example a stored index 0 opens and is saved as page 1.
        if (state.pageIndex < 1) {
            state.pageIndex = 1;
            state.pageOffset = 0f;
            RecordHelper.updatePageRecord(book, 1, 0f, book.totalPages);
        }
        state.pageTotal = record.pageTotal;

        state.theme = ReaderSettings.getTheme();
        state.fontName = ReaderSettings.getFontName();
        state.fontSize = ReaderSettings.getFontSize();
        state.lineHeight = ReaderSettings.getLineHeight();
        state.fontFileName = ReaderSettings.getFontFileName();
        state.nightMode = ReaderSettings.isNightMode();
        state.backgroundColor = ReaderSettings.getBackgroundColor();
        // A black background gets the lighter text #666666; every other background gets #333333.
        state.textColor = "#000000".equals(state.backgroundColor) ? "#666666" : "#333333";

        // singlePageMode was set in fillReaderParams from the book mode, so that call must come
        // first; it picks the EPUB file name over the alternate one.
        state.bookFilePath = (state.singlePageMode ? FilePaths.getBookFile(record.bookId, record.epubFileName) :
                FilePaths.getBookFile(record.bookId, record.alternateFileName)).getAbsolutePath();

        state.epubFilePath = FilePaths.getBookFile(record.bookId, record.fileName).getAbsolutePath();
        state.catalogId = book.catalogId;
        // The last dot is cut, so "book.v2.epub" passes "book.v2" to getBaseName; a name with no
        // dot leaves baseName untouched.
        int lastDotIndex = record.fileName.lastIndexOf(".");
        if (lastDotIndex != -1) {
            String fileNameWithoutExtension = record.fileName.substring(0, lastDotIndex);
            state.baseName = FileNameUtils.getBaseName(fileNameWithoutExtension);
        }

        // The two flags are set after prepareReader, so they override the record-derived values
        // from fillReaderParams for every later reader, while prepareReader sees the record
        // values.
        state.prepareReader();
        state.isReflowable = true;
        state.isFixedLayout = false;

        // The first entry is the built-in default font
        FontBean fontBean = new FontBean(TextUtils.isEmpty(state.fontFileName));
        state.fontList.add(fontBean);

        // The configuration JSON with key 2 must hold "domain" and a "font" array; a missing key
        // throws JSONException, which prepareIntent catches and turns into finishAndExit.
        String fontJsonStr = BookDatabaseManager.getInstance().getConfigJson(courseDatabase, 2);
        JSONObject fonJsonObj = new JSONObject(fontJsonStr);
        state.resourceBase = fonJsonObj.getString("domain") + "/";
        JSONArray fontArray = fonJsonObj.getJSONArray("font");

        // Stays true until an entry matches the saved font: a non-empty fontFileName, a font_path
        // ending with it and the local file existing. For fontFileName "kai.ttf" and font_path
        // ".../fonts/kai.ttf" with the file on disk, that entry is in use.
        boolean defaultFontInUse = true;
        for (int i = 0; i < fontArray.length(); i++) {
            JSONObject fontJson = fontArray.getJSONObject(i);
            if (fontJson == null) {
                break;
            }
            String iconPath = state.resourceBase + fontJson.getString("icon_path");
            String fontPath = state.resourceBase + fontJson.getString("font_path");
            // font_size arrives as a string; a value that does not parse throws
            // NumberFormatException, which the generic catch in prepareIntent also handles.
            float fontSize = Float.parseFloat(fontJson.getString("font_size"));
            int fontType = fontJson.getInt("font_type");
            File file = FilePaths.getFile(HtmlTextUtils.getFileName(fontPath));

            boolean inUse = !TextUtils.isEmpty(state.fontFileName) &&
                    fontPath.endsWith(state.fontFileName) &&
                    file.exists();
            if (inUse) {
                defaultFontInUse = false;
            }
            state.fontList.add(new FontBean(fontPath, fontSize, iconPath, fontType, inUse));
        }
        // When no entry matched, for example because the saved font file was deleted, the stored
        // font name is cleared in the state and in ReaderSettings and the default entry is marked.
        // Otherwise the default entry is unmarked, so exactly one kind of font is flagged.
        if (defaultFontInUse) {
            state.fontFileName = "";
            ReaderSettings.setFontFileName("");
            state.fontList.get(0).inUse = true;
        } else {
            state.fontList.get(0).inUse = false;
        }

        // Note syncing runs only when chapterNotes exists and is empty.
        if (state.chapterNotes != null && state.chapterNotes.isEmpty()) {
            NoteSync.syncNotes(state.bookId, state.chapterNotes);
        }
        return state;
    }

    /**
     * Static, so callers can build a media request without a presenter; fill copies book and
     * course data, then the user id comes from the load result.
     */
    public static MediaPlayInfo buildMediaRequest(LoadResult result, Book book, Course course) {
        MediaPlayInfo info = new MediaPlayInfo();
        MediaPlayInfo.fill(book, course, info);
        System.currentTimeMillis();
        info.userId = result.userId;
        return info;
    }

    /**
     * Shared by the EPUB and PDF builders, whose states both pass as a MaterialRecordHolder. The
     * timestamp is in seconds. isReflowable is true only when reflowFlag is 2 and isFixedLayout
     * only when fixedLayoutFlag is 1. The record is returned because callers read page totals and
     * file names from it.
     */
    private BookRecord fillReaderParams(DbConnection courseDatabase,
                                        MaterialRecordHolder holder,
                                        Book book,
                                        ChapterInfo chapter,
                                        LoadResult result) {
        BookRecord record = BookDatabaseManager.getInstance().getBookRecord(courseDatabase, result.bookId);
        holder.timestamp = (int) (System.currentTimeMillis() / 1000);
        holder.book = book;
        holder.chapter = chapter;
        holder.singlePageMode = PageModeHelper.isSinglePage(book.getBookMode(), book.bookMode);
        holder.bookId = result.bookId;
        holder.bookCode = result.bookCode;
        holder.userId = result.userId;
        holder.isReflowable = 2 == record.reflowFlag;
        holder.isFixedLayout = 1 == record.fixedLayoutFlag;
        holder.screenDensity = DeviceUtil.getDisplayMetrics().density;
        holder.extraPages = record.extraPages;
        holder.fontSizeLevel = record.fontSizeLevel;
        return record;

    }

    /**
     * Builds the PDF viewer state. A logged-in user is required: userInfo is dereferenced, and a
     * null there throws into prepareIntent's catch.
     */
    private ViewerState buildBookParams(DbConnection courseDatabase,
                                        Book book,
                                        ChapterInfo chapter,
                                        LoadResult result) throws IOException {
        ViewerState state = new ViewerState();

        FontFamilyUtil.getFontDir(true);

        int bookId = result.bookId;
        int userId = BaseApplication.instance.userInfo.userId;
        BookRecord record = fillReaderParams(courseDatabase, state, book, chapter, result);
        state.mediaPages = BookDatabaseManager.getInstance().getMediaPages(courseDatabase, bookId);
        state.pageLinks = PageLinks.read(new File(record.bookPath));
        state.questionBank = QuestionBankRepository.getInstance().getQuestionBank(courseDatabase, bookId);
        state.userState = BookDatabaseManager.getInstance().getUserState(courseDatabase, bookId, userId);
        state.questionResults = QuestionResultStore.getInstance().getResults(courseDatabase, bookId, userId);
        state.pageCountShown = record.pageCount;
        // pageMin is the smaller of pageTotal and pageCount, e.g. pageTotal 120 and pageCount 100
        // give 100. Single-page mode shows pageMin, otherwise pageCount; prepareIntent exits when
        // this display count is 0.
        state.pageMin = record.pageTotal > record.pageCount ? record.pageCount : record.pageTotal;

        state.pageDisplay = state.singlePageMode ? state.pageMin : state.pageCountShown;
        // The in-book search and the reading record read the book and its page total from here.
        state.bookInfo = book;
        state.totalPages = state.pageDisplay;

        MaterialRecord pageRecord;
        // When BookActivity statically holds both a current media item and book info, the position
        // comes from that book at the media item's page and is attributed with sourceType 12;
        // otherwise the book's own record and source are used.
        if (BookActivity.currentMediaInfo != null && BookActivity.currentBookInfo != null) {
            MediaItem2 mediaItem2 = BookActivity.currentMediaInfo;
            pageRecord = RecordHelper.getPageRecord(BookActivity.currentBookInfo.bookId, mediaItem2.pageIndex);
            book.lastMaterialRecord = pageRecord;
            state.catalogBookId = BookActivity.currentBookInfo.bookId;
            state.sourceType = 12;
        } else {
            state.catalogBookId = book.bookId;
            state.sourceType = book.sourceType;
            pageRecord = book.materialRecord;
        }
        if (pageRecord != null) {
            // A position outside 1..pageDisplay restarts at page 1 and syncs progress; with 100
            // pages, a stored 150 becomes 1, while 37 is kept.
            if (pageRecord.materialPosition < 1 || pageRecord.materialPosition > state.pageDisplay) {
                state.lastPage = 1;
                RecordHelper.syncProgressTask(state);
            } else {
                state.lastPage = (int) pageRecord.materialPosition;
            }
            MaterialRecordHolder.currentRecord = RecordConverter.fromRecord(pageRecord);
        } else {
            state.noRecord = true;
        }

        // The start page and offset come from the book record and are separate from lastPage, the
        // reading position chosen above.
        state.pageIndex = record.startPage;
        state.pageOffset = record.startOffset;
        String baseUrl = record.baseUrl;
        state.fileName = record.alternateFileName;
        state.bookPath = record.bookPath;

        state.catalog = BookDatabaseManager.getInstance().getCatalog(courseDatabase, bookId);
        // getHighlights returns a raw Pair; first is taken as the bookmark list and second as the
        // highlight map.
        Pair pair = BookDatabaseManager.getInstance().getHighlights(courseDatabase, bookId);
        state.bookmarks = (ArrayList) pair.first;
        state.highlights = (HashMap) pair.second;

        // state.bookId was set by fillReaderParams, which must therefore run before this line.
        state.bookFile = FilePaths.getBookDir(state.bookId);
        state.fixedFlagEnabled = record.fixedFlag == 1;
        state.leftRightFlag = record.leftRightFlag;
        state.upDownFlag = record.upDownFlag;
        state.lastLayout = record.lastLayout;
        state.pageLayoutA = record.pageLayoutA;
        state.pageLayoutB = record.pageLayoutB;

        // Screen size comes from the view's window manager; pageSizeFits decides the layout
        // choices below.
        Point screenSize = DeviceUtil.getScreenSize(view.getWindowManagerView());
        state.pageSizeFits = PageTurnHelper.getPageSize(state.pageIndex, state.pageOffset, screenSize);
        state.landscapeCover = false;
        state.pageTurnEnabled = true;
        state.forcePortrait = false;
        state.bookNo = record.bookNo;
        state.categoryId = record.categoryId;

        // On tablets page turning is disabled when pageLayoutB is 2, or when it is 0 and the page
        // does not fit, since && binds before ||. On phones a fitting page shows a landscape cover
        // when coverFlag is 1, and a page that does not fit forces portrait. prepareViewer runs
        // last so it sees these final flags.
        if (DeviceUtil.isTablet()) {
            if (state.pageLayoutB == 2 || state.pageLayoutB == 0 && !state.pageSizeFits) {
                state.pageTurnEnabled = false;
            }
        } else if (state.pageSizeFits) {
            if (record.coverFlag == 1) {
                state.landscapeCover = true;
            }
        } else {
            state.forcePortrait = true;
        }
        state.prepareViewer(screenSize);

        return state;
    }

    /**
     * The lesson comes from the view, or, when that is 0 or less, from the saved record's
     * lastPosition. With no service playing, or no current book or course in the service, a
     * playback event is posted. If the service plays this same book, it is updated directly and no
     * event is posted. If it plays a different book, nothing changes.
     */
    private void startMediaPlayback(Course course, Book book, ChapterInfo chapter, MediaPlayInfo info) {
        int lessonId = view.getLessonId();
        if (lessonId <= 0) {
            if (info.mediaRecord != null) {
                lessonId = info.mediaRecord.lastPosition;
            }
        }
        if (!CommonUtils.isServicePlaying()) {
            org.greenrobot.eventbus.EventBus.getDefault()
                    .post(new MediaPlaybackEvent(book, chapter, course, info, lessonId));
        } else {
            BookInfo currentBookInfo = MultimediaService.getCurrentBook();
            Course courseInfo = MultimediaService.getCourseInfo();
            if (currentBookInfo == null || courseInfo == null) {
                org.greenrobot.eventbus.EventBus.getDefault()
                        .post(new MediaPlaybackEvent(book, chapter, course, info, lessonId));
            } else if (currentBookInfo.bookId == book.bookId) {
                MultimediaService.setPlaybackInfo(book, chapter, course, info);
                MultimediaService.setPendingLessonNo(lessonId);
            }
        }
    }

    /**
     * Completable books already downloaded report 100 percent progress. With needRefreshPage, an
     * EPUB opens as soon as it is downloaded, and any other type opens directly only when
     * downloaded and either offline or isRight is set. Without it, a missing download exits and a
     * present one opens.
     */
    private void handleOpenRequest(
            DatabaseConnection appSQLiteDatabase,
            DbConnection courseSQliteDatabase,
            LoadResult result,
            boolean isRight, boolean needRefreshPage) {

        boolean alreadyDownLoad = BookStateChecker.isBookReady(appSQLiteDatabase, courseSQliteDatabase, result.bookId, result.bookType);

        if (alreadyDownLoad && BookTypes.isCompletable(result.bookType)) {
            view.onDownloadProgress(result.bookId, 100);
        }

        boolean goDirectly;
        if (needRefreshPage) {
            if (BookTypes.isEpub(result.bookType)) {
                openAfterDelay(alreadyDownLoad, result);
                return;
            }
            boolean netWorkDown = !NetworkUtils.isNetworkAvailable();
            goDirectly = alreadyDownLoad && (netWorkDown || isRight);
        } else {
            if (!alreadyDownLoad) {
                view.finishAndExit();
                return;
            }
            goDirectly = true;
        }
        openAfterDelay(goDirectly, result);
    }

    /**
     * prepareIntent runs on the io thread when subscribed; delay holds only the success signal for
     * 300 ms before it reaches the main thread. When prepareIntent returns false the emitter never
     * signals, so no viewer starts and no error handler runs. When not opening directly, the
     * result is only marked pending.
     */
    private void openAfterDelay(boolean goDirectly, LoadResult result) {
        if (goDirectly) {
            io.reactivex.disposables.Disposable disposable = Single.create((SingleOnSubscribe<Object>) e -> {
                Intent intent = new Intent();
                if (prepareIntent(result, intent)) {
                    e.onSuccess(intent);
                }
            })
                    .delay(300, TimeUnit.MILLISECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(o -> {
                        view.startViewer((Intent) o, result.bookId);
                    }, throwable -> {
                        LogFiles.logError(throwable);
                        view.finishAndExit();
                    });
            disposables.add(disposable);
        } else {
            result.pending = true;
        }
    }

    /**
     * Loads the book, builds the type-specific state and fills the intent, returning true only
     * when it may be started. Every exception logs and exits, and finally closes both connections
     * even on early returns.
     */
    private boolean prepareIntent(LoadResult result, Intent intent) {
        BaseApplication.instance.initAppInfo();
        DatabaseConnection databaseConnection = DatabaseManager.getInstance().openConnection();
        DbConnection courseDatabase = CourseDatabase.getInstance().openConnection();
        Book book;
        ChapterInfo chapter = null;
        Course course = null;
        try {
            book = loadBookInfo(databaseConnection, courseDatabase, result.bookId);
            chapter = loadFirstChapter(databaseConnection, courseDatabase);
            // First cancellation check: skips the costly state building if onShow ran while the
            // book was loading.
            if (cancelled) {
                return false;
            }
            if (BookTypes.isPdf(result.bookType)) {
                ViewerState state = buildBookParams(courseDatabase, book, chapter, result);
                // A PDF with nothing to display cannot be shown, so the screen exits instead of
                // starting BookActivity.
                if (state.pageDisplay == 0) {
                    view.finishAndExit();
                    return false;
                }
                intent.setClass(context, BookActivity.class);
                BookActivity.pendingBookState = state;
            } else if (BookTypes.isEpub(result.bookType)) {
                EPubXState state = buildEpubParams(databaseConnection, courseDatabase, book, chapter, result);
                intent.setClass(context, EPubXActivity.class);
                EPubXActivity.pendingState = state;
            } else if (BookTypes.isAudio(result.bookType)
                    || BookTypes.isVideo(result.bookType)
                    || BookTypes.isMultimedia(result.bookType)) {
                course = BookDatabaseManager.getInstance().getCourse(courseDatabase, result.bookId, result.bookType);
                // A course without media items has nothing to play, so an error is shown before
                // exiting.
                if (course.mediaItems == null || course.mediaItems.isEmpty()) {
                    view.showLoadError();
                    view.finishAndExit();
                    return false;
                }
                MediaPlayInfo info = buildMediaRequest(result, book, course);
                intent.setClass(context, MultimediaActivity.class);
                intent.putExtra("KEY_MEDIA_OPEN_PLAYLIST", view.isOpenMediaPlaylist());
                // Without a saved media record the request is marked new; otherwise the record is
                // converted and statId counts stat records for its user, book and lesson.
                MediaRecord record = RecordHelper.getBookRecord(book.bookId);
                if (record == null) {
                    info.newRecord = true;
                } else {
                    info.mediaRecord = RecordConverter.fromRecord(record);
                    info.statId = RecordDatabase.getInstance(BaseApplication.instance)
                            .getStatConfigDao()
                            .countRecords(info.mediaRecord.userId, info.mediaRecord.bookId, info.mediaRecord.lessonId);
                }
                // Playback is started or redirected here on the io thread, before the activity
                // intent is delivered.
                startMediaPlayback(course, book, chapter, info);
            } else {
                BookTypes.warnUnsupported(result.bookType);
                view.finishAndExit();
                return false;
            }
            // Second cancellation check after building state, so a hide during the build prevents
            // starting the viewer.
            if (cancelled) {
                return false;
            }
            if (recordLogEnabled) {
                // Non-course books register lesson id -1.
                if (course == null) {
                    BookManager.getInstance().setCurrentBookIds(book.bookId, -1, book.sourceType);
                } else {
                    BookManager.getInstance().setCurrentBookIds(book.bookId, course.lessonId, book.sourceType);
                }
            }
            // Success clears the pending mark that openAfterDelay sets when it defers an open.
            result.pending = false;
        } catch (Exception e) {
            LogFiles.logError(e);
            view.finishAndExit();
            return false;
        } finally {
            DatabaseManager.getInstance().close();
            CourseDatabase.getInstance().close();
        }
        return true;
    }

    /**
     * Marks the load cancelled and drops pending delayed opens; clear keeps the composite usable
     * for later opens. A prepareIntent already running stops at its next cancellation check.
     */
    @Override
    public void onShow() {
        cancelled = true;
        disposables.clear();
    }

    @Override
    @SuppressLint("CheckResult")
    public void openBook(LoadResult result) {
        io.reactivex.Completable.create(emitter -> {
            DatabaseConnection appSQLiteDatabase = DatabaseManager.getInstance().openConnection();
            DbConnection courseSQLiteDatabase = CourseDatabase.getInstance().openConnection();
            try {
                if (!BookStateChecker.isBookReady(appSQLiteDatabase, courseSQLiteDatabase, result.bookId, result.bookType)) {
                    view.finishAndExit();
                }
            } finally {
                DatabaseManager.getInstance().close();
                CourseDatabase.getInstance().close();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {}, LogFiles::logError);
    }

    @Override
    @SuppressLint("CheckResult")
    public void openBookAtPage(LoadResult result, boolean goDirectly, boolean needRefreshPage) {
        io.reactivex.Completable.create(emitter -> {
            DatabaseConnection appSQLiteDatabase = DatabaseManager.getInstance().openConnection();
            DbConnection courseSQliteDatabase = CourseDatabase.getInstance().openConnection();
            try {
                handleOpenRequest(appSQLiteDatabase, courseSQliteDatabase, result, goDirectly, needRefreshPage);
            } catch (Exception e) {
                view.finishAndExit();
            } finally {
                DatabaseManager.getInstance().close();
                CourseDatabase.getInstance().close();
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(() -> {}, throwable -> {
                    LogFiles.logError(throwable);
                    view.finishAndExit();
                });
    }

    /**
     * Only stores the flag that prepareIntent later reads to decide whether to register book ids.
     */
    @Override
    public void setAutoStart(boolean recordLogEnabled) {
        this.recordLogEnabled = recordLogEnabled;
    }

    /**
     * Clears the cancellation flag so later prepareIntent runs proceed to start the viewer.
     */
    @Override
    public void onHide() {
        cancelled = false;
    }
}
