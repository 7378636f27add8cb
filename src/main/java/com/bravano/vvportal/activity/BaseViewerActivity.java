/*
 * Abstract base for the viewer activities. It loads, resumes and releases the viewer's background
 * data task, and asks the reader whether to jump to a newer reading or media position. onCreate
 * queues opening of both databases on the app's single executor and registers a receiver for login
 * and pay-success broadcasts. It then finds or adds the viewer data fragment by tag and re-binds
 * any turn-page dialogs. Last, it points the fragment's task back at this activity. onPostCreate
 * starts a fresh load through resolveActivityType only when no task was re-attached. checkTurnPage
 * and checkMultimediaTurnPage compare stored records and open tagged dialogs, whose confirm clicks
 * reach the overridable turn-page hooks. releaseViewer, onSaveInstanceState and onDestroy undo
 * this setup.
 */
package com.bravano.vvportal.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bravano.aFUEa02.R;
import com.bravano.vvportal.BaseApplication;
import com.bravano.vvportal.database.helper.connection.CourseDatabase;
import com.bravano.vvportal.database.helper.connection.DatabaseManager;
import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.model.Book;
import com.bravano.vvportal.model.Channel;
import com.bravano.vvportal.model.ChapterInfo;
import com.bravano.vvportal.model.PeriodGoods;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.fragment.dialog.AlertDialogFragment;
import com.bravano.vvportal.holder.RecordPairHolder;
import com.bravano.vvportal.common.CommonUtils;
import com.bravano.vvportal.network.ReadingProgressManager;
import com.bravano.vvportal.network.NetworkUtils;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.model.Course;
import com.bravano.vvportal.multimedia.model.MediaItem2;
import com.bravano.vvportal.multimedia.model.MediaPlayInfo;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.BroadcastHelper;
import com.bravano.vvportal.viewer.data.ViewerDataFragment;
import com.bravano.vvportal.viewerdata.task.ViewerDataTask;
import com.bravano.vvportal.reader.MaterialRecordHolder;
import com.bravano.vvportal.record.MaterialRecord;
import com.bravano.vvportal.record.MediaRecord;
import com.bravano.vvportal.bookopen.AlertDialogHelper;
import com.bravano.vvportal.bookopen.BookManager;
import com.bravano.vvportal.listener.DialogClickListener;
import com.bravano.vvportal.settings.ReaderSettings;
import com.bravano.vvportal.viewer.questionbank.model.bean.QuestionObj;

import java.util.HashMap;
import java.util.List;

public abstract class BaseViewerActivity extends BaseAppActivity implements ViewerDataTask.TaskListener {
    /**
     * Headless fragment that carries the data task. clearStoredState assigns it in onCreate, so it
     * is null before then, and initFromDatabase returns it.
     */
    private ViewerDataFragment viewerData;
    /**
     * Copied from viewerData in attachDataTask and nulled by restoreDialogCallbacks. onPostCreate
     * treats null as "no load in progress" and starts one.
     */
    protected ViewerDataTask viewerTask;
    /**
     * pageIndex and itemIndex are set by subclasses and handed to BookManager.recordBookAccess in
     * onSaveInstanceState.
     */
    public int pageIndex;
    public int itemIndex;

    /**
     * Created and registered in initInBackground and unregistered in onDestroy.
     */
    private ViewerActionReceiver dataReceiver;

    /**
     * One listener serves both turn-page dialogs and tells them apart by fragment tag. It reads
     * the records back from the clicked view's tags. Each cast is wrapped in try/catch, so a
     * missing or mismatched tag prints a stack trace instead of crashing.
     */
    private AlertDialogFragment.ButtonClickListener turnPageListener = new DialogClickListener() {
        @Override
        public void onPositiveClick(String fragTag, View self) {
            MaterialRecord materialRecord;
            // Only the positive button is overridden here, so declining either dialog does nothing
            // in this class.
            if (fragTag.equals("FRAG_TAG_TURN_PAGE")) {
                try {
                    materialRecord = (MaterialRecord) self.getTag(R.id.alert_material_record);
                    onTurnPageRequested(materialRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fragTag.equals("FRAG_TAG_TURN_PAGE_MEDIA")) {
                try {
                    MediaRecord mediaRecord = (MediaRecord) self.getTag(R.id.alert_material_record_media);
                    materialRecord = (MaterialRecord) self.getTag(R.id.alert_material_record);
                    onTurnPageMediaRequested(mediaRecord, materialRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void showLoginFromStart() {}


    /**
     * Resets the media player only when this is a BookActivity. It then shows the login screen and
     * marks the shelf as loaded.
     */
    public void initAppData() {
        if (this instanceof BookActivity) {
            ((BookActivity)this).resetMediaPlayer();
        }

        showLoginNoFlags();

        BaseApplication.instance.shelfLoaded = true;
    }

    /**
     * Only queues closing of both databases on the same executor that attachDataHolder uses to
     * open them. onDestroy calls it.
     */
    protected void finishIfDuplicateLauncher() {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseManager.getInstance().closeDatabase();
            CourseDatabase.getInstance().closeDatabase();
        });
    }

    /**
     * Only dismisses the dialogs that AlertDialogHelper manages.
     */
    public void computeOrientation() {
        AlertDialogHelper.dismissDialogs(getSupportFragmentManager());
    }

    public abstract void logAppOpen();

    public abstract int[] afterMemberInit();

    public ViewerDataFragment initFromDatabase() {
        return viewerData;
    }

    /**
     * Listens for the two actions that ViewerActionReceiver handles.
     */
    protected void initInBackground() {
        dataReceiver = new ViewerActionReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("viewer_book_pay_success");
        filter.addAction("viewer_login_notify");
        BroadcastHelper.registerReceiver(dataReceiver, filter);
    }


    protected abstract void resolveActivityType();

    protected abstract void initOrientation();

    /**
     * Opens both databases off the main thread. onDestroy closes them again through
     * finishIfDuplicateLauncher.
     */
    protected void attachDataHolder() {
        BaseApplication.instance.singleExecutor.execute(() -> {
            DatabaseManager.getInstance().openDatabase();
            CourseDatabase.getInstance().openDatabase();
        });
    }

    protected void registerInitReceiver() {
        BaseApplication.instance.initDemoSdks();
    }

    /**
     * Calls releaseViewer with true, so the current book ids are reset to -1 as well.
     */
    protected void applyWindowFlags() {
        releaseViewer(true);
    }

    /**
     * Removes the task from both the fragment and this field. A recreated activity would then find
     * no task in onPostCreate and start a new load. initFromDatabase must already be non-null, so
     * this needs onCreate to have run.
     */
    public void restoreDialogCallbacks() {
        initFromDatabase().setDataTask(null);
        viewerTask = null;
    }

    protected void saveProgress(Book currentBook, long endTime) {
        ReadingProgressManager.getInstance().saveProgress(currentBook, endTime);
    }

    /**
     * Works only with a network connection. When cloud class is enabled and a chapter is given,
     * the chapter is opened instead of the book. The subject code is always empty. The dictionary
     * and shelf flags are set only after an open is requested.
     */
    protected void openContent(Book book, ChapterInfo cloudClassChapterInfo) {
        if (NetworkUtils.isNetworkAvailable()) {
            final String subjectCode = "";
            if (CommonUtils.isCloudClassEnabled() && cloudClassChapterInfo != null) {
                openBook(cloudClassChapterInfo, subjectCode);
            } else {
                openBook(book, subjectCode);
            }
            BaseApplication.instance.dictLoaded = true;
            BaseApplication.instance.shelfLoaded = true;
        } else {
            showFeatureUnavailable();
        }
    }

    /**
     * Empty default. Subclasses override it to receive the data task's results.
     */
    @Override
    public void onTaskFinished(Book book, Object resultObj, int taskID, boolean needInitSDERSA, HashMap<Integer, Boolean> dictionaryState,
                  HashMap<String, QuestionObj> questionList) {}

    /**
     * Takes the first entry of holder.secondList as the candidate media record and finds the
     * course items for it and for info.record by lessonId. It shows the media dialog only when
     * both items are audio or video and info.record is strictly older. For example, with sysTime
     * values 100 and 200, info.record is replaced and the dialog shows, but 300 against 200 shows
     * nothing. Whenever info is non-null, its record and last item are cleared at the end.
     */
    public void checkMultimediaTurnPage(RecordPairHolder holder, MediaPlayInfo info, Course course, MediaItem2 nowMediaItem) {
        if (info != null) {
            if (holder.secondList.size() > 0) {
                MediaRecord record = holder.secondList.get(0);

                MediaItem2 recordMediaItem = null;
                MediaItem2 nextMediaItem = null;

                for (MediaItem2 item : course.mediaItems) {
                    if (info.record != null && item.id == info.record.lessonId) {
                        recordMediaItem = item;
                    }
                    if (item.id == record.lessonId) {
                        nextMediaItem = item;
                    }
                    // Stops scanning once both items are found.
                    if (recordMediaItem != null && nextMediaItem != null) {
                        break;
                    }
                }

                if (recordMediaItem != null && nextMediaItem != null) {
                    if ((recordMediaItem.isAudio() || recordMediaItem.isVideo()) && (nextMediaItem.isAudio() || nextMediaItem.isVideo())) {
                        // info.record cannot be null here, because recordMediaItem is only set
                        // when info.record was non-null.
                        if (info.record.sysTime < record.sysTime) {
                            info.record = record;

                            //找出对于的material
                            MaterialRecord material = null;
                            // material stays null when no material shares the lesson id, and the
                            // dialog is still shown with it.
                            for (MaterialRecord r : holder.firstList) {
                                if (r.lessonId == record.lessonId) {
                                    material = r;
                                    break;
                                }
                            }

                            showTurnPageMediaDialog(info.record, material);
                        }
                    }
                }
            }
            // Runs whether or not a dialog was shown, so each MediaPlayInfo record is checked
            // once.
            info.record = null;
            info.lastItem = null;
        }
    }

    /**
     * 判断翻页
     *
     * @param holder    已查询到的media 和 material位置
     */
    public void checkTurnPage(RecordPairHolder holder, MaterialRecordHolder holder1) {
        // Nothing happens unless at least one material record exists.
        if (holder.firstList.size() > 0) {

            //查出media record
            MediaRecord record = null;
            if (holder.secondList.size() > 0) {
                record = holder.secondList.get(0);
            }

            //查出对于的material
            MaterialRecord material = null;
            // When a media record exists, the material must share its lessonId. If none does,
            // material stays null and no dialog appears.
            if (record != null) {
                for (MaterialRecord r : holder.firstList) {
                    if (record.lessonId == r.lessonId) {
                        material = r;
                        break;
                    }
                }
            } else {
                //若无media，就直接取出material
                material = holder.firstList.get(0);
            }

            // Only sent materials prompt a dialog. lastShownRecord is static, so it is shared by
            // every viewer. A dialog follows only for a strictly later sysTime: with a stored 500,
            // a new 500 is ignored, while 600 prompts and becomes the stored record.
            if (material != null && (material.isSent())) {

                //假如之前没有更新过showed record，直接翻页询问
                if (MaterialRecordHolder.lastShownRecord == null) {
                    MaterialRecordHolder.lastShownRecord = material;
                    showTurnPageDialog(material);
                } else {

                    //假如之前更新过showed record，并且时间比当前记录早，直接翻页询问
                    if (MaterialRecordHolder.lastShownRecord.sysTime < material.sysTime) {
                        MaterialRecordHolder.lastShownRecord = material;
                        showTurnPageDialog(material);
                    }
                }
            }
        }
    }

    /**
     * 打开已记录的当前阅读位置
     *
     * @param holder 记录
     */
    public void openRecordedPosition(MaterialRecordHolder holder) {
        // Follows the same path as openContent but goes through handleMediaItem. In the book
        // branch holder.book must be non-null, and a missing periodGoods counts as not purchased.
        if (NetworkUtils.isNetworkAvailable()) {
            if (this instanceof BookActivity) {
                ((BookActivity)this).resetMediaPlayer();
            }
            String subjectCode = "";
            if (CommonUtils.isCloudClassEnabled() && holder.chapter != null) {
                handleMediaItem(holder.chapter, subjectCode, false);
            } else {
                BookInfo bookInfo = holder.book;
                PeriodGoods pg = bookInfo.periodGoods;
                boolean isPurchased = pg != null && pg.isPurchased();
                handleMediaItem(bookInfo, subjectCode, isPurchased);
            }
            BaseApplication.instance.dictLoaded = true;
            BaseApplication.instance.shelfLoaded = true;
        } else {
            showFeatureUnavailable();
        }
    }

    /**
     * 展示翻页提示
     */
    private void showTurnPageDialog(MaterialRecord materialRecord) {
        // Skips the dialog when one with this tag is already shown, so repeated checks do not
        // stack dialogs. The page number is materialPosition rounded with Math.round, so 12.5
        // becomes 13. Audio or lessonType 4 uses the PDF message. Video uses the EPub chapter
        // title, or a numbered chapter label when no title is found. Any other type gets an empty
        // message.
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TAG_TURN_PAGE");
        if (alertDialogFragment == null) {
            long pageNum = Math.round(materialRecord.materialPosition);
            String title = getString(R.string.pdf_turn_page_dialog_title);
            String mediaName = "";
            if (materialRecord.isAudioType() || materialRecord.lessonType == 4) {
                mediaName = getString(R.string.pdf_turn_page_dialog_pdf, pageNum);
            } else if (materialRecord.isVideoType()) {
                String chapterName = null;
                pageNum = Math.round(materialRecord.materialPosition);
                if (this instanceof EPubXActivity) {
                    chapterName = ((EPubXActivity) this).getEpubState().getChapterTitle((int) pageNum);
                }
                if (TextUtils.isEmpty(chapterName)) {
                    chapterName = "第" + pageNum + "章";
                }
                mediaName = getString(R.string.pdf_turn_page_dialog_epub, chapterName);
            }
            String confirmText = getString(R.string.sts_14028);
            String cancelText = getString(R.string.sts_14027);

            AlertDialogFragment f = AlertDialogFragment.newInstance("FRAG_TAG_TURN_PAGE", title, mediaName, confirmText, cancelText,
                    true, true);
            f.setRecord(materialRecord);
            f.show(getSupportFragmentManager(), "FRAG_TAG_TURN_PAGE");
            // The listener is set after show(). resetLoginState sets it again on a dialog restored
            // after recreation.
            f.setButtonClickListener(turnPageListener);
        }
    }

    /**
     * 显示多媒体翻页提示
     */
    private void showTurnPageMediaDialog(MediaRecord record, MaterialRecord materialRecord) {
        // Uses the same tag guard as the page dialog. The lesson title is looked up only inside
        // MultimediaActivity, by matching a course item id against record.lessonId.
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TAG_TURN_PAGE_MEDIA");
        if (alertDialogFragment == null) {
            String title = getString(R.string.pdf_turn_page_dialog_title_media);
            String content = null;
            if (this instanceof MultimediaActivity) {
                Course course = ((MultimediaActivity) this).getCourse();
                List<MediaItem2> mediaItems = course.mediaItems;
                for (MediaItem2 item2 : mediaItems) {
                    if (item2.id == record.lessonId) {
                        content = item2.title;
                        break;
                    }
                }
            }
            content = getString(R.string.pdf_turn_page_dialog_media, content);
            String confirmText = getString(R.string.sts_14028);
            String cancelText = getString(R.string.sts_14027);

            AlertDialogFragment f = AlertDialogFragment.newInstance("FRAG_TAG_TURN_PAGE_MEDIA", title, content, confirmText, cancelText,
                    true, true);
            f.setRecordWithPrev(record, materialRecord);
            f.show(getSupportFragmentManager(), "FRAG_TAG_TURN_PAGE_MEDIA");
            f.setButtonClickListener(turnPageListener);
        }
    }

    /**
     * Hook called when the page dialog is confirmed. It does nothing by default.
     */
    protected void onTurnPageRequested(MaterialRecord materialRecord) {}

    /**
     * Hook called when the media dialog is confirmed, with both records taken from the view tags.
     */
    protected void onTurnPageMediaRequested(MediaRecord seekToRecord, MaterialRecord materialRecord) {}

    @Override
    protected void openBookSelection(Channel channel, ChapterInfo chapter, boolean fast) {}

    /**
     * Called by ViewerActionReceiver with the broadcast's ids, which are -1 when an extra is
     * missing.
     */
    protected abstract void onItemPurchased(int itemId, int itemType);

    /**
     * Every touch event first runs initOrientation, then dispatches as normal.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        initOrientation();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A login notice triggers a full reload through resolveActivityType. A pay-success broadcast
     * is passed on to onItemPurchased.
     */
    class ViewerActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "viewer_login_notify":
                        resolveActivityType();
                        break;
                    case "viewer_book_pay_success":
                        int itemId = intent.getIntExtra("KEY_DETAIL_ITEM_ID", -1);
                        int itemType = intent.getIntExtra("KEY_DETAIL_ITEM_TYPE", -1);
                        onItemPurchased(itemId, itemType);
                        break;
                }
            }
        }
    }

    /**
     * Points any turn-page dialog found by tag at this instance's listener, since a new activity
     * instance creates a new listener object.
     */
    private void resetLoginState() {
        AlertDialogFragment alertDialogFragment = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TAG_TURN_PAGE");
        if (alertDialogFragment != null) {
            alertDialogFragment.setButtonClickListener(turnPageListener);
        }

        AlertDialogFragment f = (AlertDialogFragment) getSupportFragmentManager().findFragmentByTag("FRAG_TAG_TURN_PAGE_MEDIA");
        if (f != null) {
            f.setButtonClickListener(turnPageListener);
        }
    }

    /**
     * Detaches this activity as the task's listener before cancelling the task, then clears the
     * task references through restoreDialogCallbacks. Only after that does it broadcast the
     * release and forget the last opened book. Passing true also resets the current book ids.
     */
    protected void releaseViewer(boolean releaseTask) {
        if (releaseTask) {
            BookManager.getInstance().setCurrentBookIds(-1, -1, -1);
        }
        detachDataTask();
        cancelDataTask();
        BroadcastHelper.sendViewerReleased();
        BookManager.getInstance().clearLastOpenedBook();
    }

    public void setOrientationLocked(boolean locked) {
        ReaderSettings.setOrientationLocked(locked);
    }

    /** The reader switched night mode on or off; the next book opens the same way. */
    public void setNightMode(boolean night) {
        ReaderSettings.saveNightMode(night);
    }

    /**
     * Reuses the fragment found by tag, or adds a new one. The field is assigned before the
     * asynchronous commit finishes, so attachDataTask can read it right away.
     */
    private void clearStoredState() {
        FragmentManager fm = getSupportFragmentManager();
        viewerData = (ViewerDataFragment) fm.findFragmentByTag("TAG_FRAG_VIEWER_DATA");
        if (viewerData == null) {
            viewerData = new ViewerDataFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(viewerData, "TAG_FRAG_VIEWER_DATA");
            transaction.commit();
        }
    }

    /**
     * Runs in onCreate and again in onStart, so the listener detached in onSaveInstanceState is
     * restored.
     */
    private void attachDataTask() {
        viewerTask = viewerData.getDataTask();
        if (viewerTask != null) {
            viewerTask.setListener(this);
        }
    }

    /**
     * Only removes the listener. The task keeps running, so a recreated activity can take it over.
     */
    private void detachDataTask() {
        if (viewerTask != null) {
            viewerTask.setListener(null);
        }
    }

    /**
     * Interrupts the task if it is running, then drops every reference to it.
     */
    private void cancelDataTask() {
        if (viewerTask != null) {
            viewerTask.cancel(true);
        }
        restoreDialogCallbacks();
    }

    /**
     * The fragment must exist before attachDataTask reads it, so clearStoredState comes first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachDataHolder();
        initInBackground();
        clearStoredState();
        resetLoginState();
        attachDataTask();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The subclass sets its book in its own onCreate, so the full load starts here, unless a
        // load kept across recreation was re-attached.
        if (viewerTask == null) resolveActivityType();
    }

    @Override
    protected void onStart() {
        super.onStart();
        attachDataTask();
    }

    /**
     * Unregisters the receiver, then queues closing of the databases opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(dataReceiver);
        finishIfDuplicateLauncher();
        super.onDestroy();
    }

    /**
     * Detaches the task listener while state is saved. It records the page, item and current book
     * and media ids from BookActivity's static fields, using -1 when a field is null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        detachDataTask();

        BookInfo currentBookInfo = BookActivity.currentBookInfo;
        MediaItem2 currentMediaItem = BookActivity.currentMediaInfo;
        BookManager.getInstance().recordBookAccess(
                        pageIndex,
                        itemIndex,
                        currentBookInfo == null ? -1 : currentBookInfo.id,
                        currentMediaItem == null ? -1 : currentMediaItem.id
                );

    }
}
